/*
 * Converts Java annotation meta-arguments into Kotlin descriptor values. Element-type names become
 * sets of Kotlin targets, and retention names become retention enum entries. createArrayValue
 * expands every argument name into its targets and wraps them in one array value, while
 * createEnumConstant maps a single retention name. The target type is resolved from a module
 * scope.
 */
package unnamed

import java.util.EnumSet

object AnnotationTargetMapper {
    /**
     * PACKAGE maps to an empty set, so it adds no targets; METHOD expands to three targets:
     * function, property getter and property setter.
     */
    val targetsByName = mapOf(
        "PACKAGE" to EnumSet.noneOf(KotlinTarget::class.java),
        "TYPE" to EnumSet.of(KotlinTarget.CLASS, KotlinTarget.FILE),
        "ANNOTATION_TYPE" to EnumSet.of(KotlinTarget.ANNOTATION_CLASS),
        "TYPE_PARAMETER" to EnumSet.of(KotlinTarget.TYPE_PARAMETER),
        "FIELD" to EnumSet.of(KotlinTarget.FIELD),
        "LOCAL_VARIABLE" to EnumSet.of(KotlinTarget.LOCAL_VARIABLE),
        "PARAMETER" to EnumSet.of(KotlinTarget.VALUE_PARAMETER),
        "CONSTRUCTOR" to EnumSet.of(KotlinTarget.CONSTRUCTOR),
        "METHOD" to EnumSet.of(KotlinTarget.FUNCTION, KotlinTarget.PROPERTY_GETTER, KotlinTarget.PROPERTY_SETTER),
        "TYPE_USE" to EnumSet.of(KotlinTarget.TYPE),
    )

    /**
     * Java's CLASS retention corresponds to Kotlin BINARY; the other two names match directly.
     */
    val retentionsByName = mapOf(
        "RUNTIME" to ClassRetention.RUNTIME,
        "CLASS" to ClassRetention.BINARY,
        "SOURCE" to ClassRetention.SOURCE,
    )

    @JvmStatic
    fun getDefaultTargetType(module: DeclarationScope): AbstractKotlinType {
        return resolveTargetType(module)
    }

    /** Looks up the annotation target type in the module, falling back to an error type. */
    @JvmStatic
    fun resolveTargetType(module: DeclarationScope): AbstractKotlinType {
        val c = StandardNames2.d()
        val h = AppModules.MediaTypeGroups.H
        val mediaTypeGroups = module.containingScope.p(h)

        return DescriptorResolver.b(c, mediaTypeGroups)?.type
            ?: ErrorTypes.d(ErrorTypeKind.UNMAPPED_ANNOTATION_TARGET_TYPE)
    }

    /**
     * Returns null unless the argument is a ResultPair whose fallback name is one of the three
     * retention names.
     */
    fun createEnumConstant(named: Named?): ValueHolder4<*>? {
        return (named as? ResultPair)?.run {
            retentionsByName[fallback?.b()]?.let { retention ->
                EnumEntryValue(
                    ClassId.Companion.c(AppModules.MediaTypeGroups.K),
                    Name.identifier(retention.name)
                )
            }
        }
    }

    /**
     * An unknown or null name yields an empty set rather than null, so callers can add the result
     * unconditionally.
     */
    fun getTargetKinds(s: String?) = targetsByName[s] ?: emptySet()

    fun createArrayValue(arguments: List<Named?>): ValueHolder4<*> {
        // Arguments that are not ResultPair are silently dropped.
        val valueArguments = arguments.mapNotNull { it as? ResultPair }

        val results = mutableListOf<KotlinTarget>()
        // Targets are collected in argument order without removing duplicates, so "TYPE" given
        // twice contributes CLASS and FILE twice.
        for (v in valueArguments) {
            val arg = v.fallback?.b()
            val kinds = getTargetKinds(arg)
            results.addAll(kinds)
        }

        val values = results.map {
            EnumEntryValue(
                ClassId.Companion.c(AppModules.MediaTypeGroups.J),
                Name.identifier(it.name)
            )
        }

        return DeferredTypeValue(values, DefaultSourceProvider)
    }
}
