/*
 * Derives nullability and mutability qualifiers for every position of a type and its nested
 * arguments, using annotations, inherited defaults and type-parameter bounds. collectCandidates
 * flattens a type depth-first into Candidates, each carrying the defaults in force at its
 * position. createTypeEnhancer enhances each main candidate, adds same-index results from the
 * override types and merges them through enhanceQualifiers into a lookup by index. Subclasses
 * supply the type system, annotation access and policy flags.
 */
package unnamed

abstract class NullabilityEnhancer<TAnnotation> {
    /**
     * type is null for an argument whose type could not be read. parameter is null only for the
     * root, and annotations holds the defaults merged down to this position.
     */
    class Candidate(val type: KotlinType?, val annotations: DefaultQualifiers2?, val parameter: Expression2?)

    abstract val signatureProvider: TypeSystemContext
    abstract val defaultTypeQualifier: DefaultQualifiers2?
    abstract val typeQualifierResolver: QualifierResolver<TAnnotation>

    /**
     * When true, only index 0 is enhanced; other indices get none() unless predefined supplies
     * them.
     */
    open val isEnhancementSkipped: Boolean = false

    abstract val defaultAnnotations: Iterable<TAnnotation>

    abstract fun isStrictMode(): Boolean
    abstract val isInflexible: Boolean
    abstract val shouldPropagateAnnotations: Boolean
    abstract val contextKind: ApplicabilityType

    abstract val KotlinType.annotations: Iterable<TAnnotation>

    abstract fun hasNullabilityInfo(parameter: Expression2): Boolean
    abstract fun isDeclaredInJava(type: KotlinType): Boolean
    abstract fun isSpecialType(type: KotlinType): Boolean
    abstract fun isAnnotationApplicable(
        annotation: TAnnotation,
        type: KotlinType?
    ): Boolean
    abstract fun getTypeAnnotationOf(type: KotlinType): QualifiedName?

    fun enhanceAnnotations(type: KotlinType, qualifiers: DefaultQualifiers2?): DefaultQualifiers2? {
        // Lets the resolver combine the inherited defaults with the type's own annotations, giving
        // the defaults that are passed on to its arguments.
        return typeQualifierResolver.mergeDefaultQualifiers(qualifiers, type.annotations)
    }

    /**
     * A null side yields the other side, and a non-warning qualifier beats a warning-only one.
     * Otherwise the qualifier that compares greater wins, and a tie goes to second. So a
     * warning-only first against a non-warning second returns second, whatever their kinds.
     */
    fun mergeNullability(
        first: NullabilityQualifierWithMigrationStatus?,
        second: NullabilityQualifierWithMigrationStatus?
    ): NullabilityQualifierWithMigrationStatus? {
        if (first == null) {
            return second
        } else if (second == null) {
            return first
        } else if (first.isForWarningOnly && !second.isForWarningOnly) {
            return second
        } else if (!first.isForWarningOnly && second.isForWarningOnly) {
            return first
        } else {
            return if (first.qualifier.compareTo(second.qualifier) <= 0) second else first
        }
    }

    abstract fun enhanceFlexibleType(
        qualifier: NullabilityQualifierWithMigrationStatus?,
        defaultQualifiers: JavaDefaultQualifiers?
    ): NullabilityQualifierWithMigrationStatus?

    fun computeTypeNullability(parameter: Expression2): NullabilityQualifierWithMigrationStatus? {
        val typeSystem = signatureProvider
        // Infers a type parameter's nullability from its upper bounds. Returns null when there is
        // no nullability info, there are no bounds, or every bound is primitive.
        if (!hasNullabilityInfo(parameter)) return null
        val upperBounds = typeSystem.getUpperBounds(parameter)
        if (upperBounds.isEmpty()) return null
        if (upperBounds.all { typeSystem.isPrimitiveType(it) }) return null

        // Bounds with annotation-derived nullability are kept as they are. Otherwise each bound is
        // replaced by its declared supertype, bounds without one are dropped, and the result is
        // null if no bound has one.
        val resolvedUpperBounds = when {
            upperBounds.any { getNullabilityForAnnotations(it) != null } -> upperBounds
            upperBounds.all { declaredSuperType(it) == null } -> return null
            else -> upperBounds.mapNotNull { declaredSuperType(it) }
        }

        // The identity check works because the first branch returns the very same list, while
        // mapNotNull builds a new one.
        fun lifted(): Boolean = resolvedUpperBounds !== upperBounds

        // Any non-denotable resolved bound gives NOT_NULL; otherwise the result is NULLABLE.
        // lifted() is passed as the second field.
        val qualifier = when {
            resolvedUpperBounds.any { !typeSystem.isDenotable(it) } -> NullabilityKind.NOT_NULL
            else -> NullabilityKind.NULLABLE
        }

        return NullabilityQualifierWithMigrationStatus(qualifier, lifted())
    }


    /**
     * Uses a pre-order walk, so index 0 is the type itself. For Map<String, List<Int>> the indices
     * are Map 0, String 1, List 2 and Int 3, which is how createTypeEnhancer numbers positions.
     */
    fun collectCandidates(type: KotlinType): List<Candidate> {
        val typeSystem = signatureProvider
        return collectTree(Candidate(type, enhanceAnnotations(type, defaultTypeQualifier), null)) {
            collectQualifiedCandidates(it, typeSystem)
        }
    }

    fun createTypeEnhancer(
        type: KotlinType,
        overrides: Iterable<KotlinType>,
        predefined: SettingsMap?,
        ignoreDeclaredNullability: Boolean
    ): (Int) -> JavaTypeQualifiers {
        val mainTypeCandidates = collectCandidates(type)
        val overrideCandidates = overrides.map { collectCandidates(it) }

        // Strict mode with any override that differs from the main type also limits the table to
        // index 0.
        val size =
            if (isEnhancementSkipped || isStrictMode() && overrides.any { !type.areSameOverride(it) })
                1
            else
                mainTypeCandidates.size

        val list = Array(size) {
            val headResult = enhanceCandidate(mainTypeCandidates[it])
            val accumulatedResults = mutableListOf<JavaTypeQualifiers>()
            // An override contributes only if it has a candidate with a known type at the same
            // index. Shorter or partly unknown overrides are skipped at that position.
            for (candidates in overrideCandidates) {
                val enhancement = candidates.getOrNull(it)?.type?.let { overrideType -> computeEnhancement(overrideType) }
                enhancement?.let { accumulatedResults.add(it) }
            }

            val isCovariantPosition = it == 0 && isStrictMode()
            val inflexible = it == 0 && isInflexible
            enhanceQualifiers(headResult, accumulatedResults, isCovariantPosition, inflexible, ignoreDeclaredNullability)
        }

        // Predefined qualifiers for an index take precedence. Indices outside the table, such as 2
        // when size is 1, yield none().
        return { index ->
            predefined?.qualifiersByIndex()?.get(index)
                ?: if (index >= 0 && index < list.size) list[index] else JavaTypeQualifiers.Companion2.none()
        }
    }

    abstract fun KotlinType.areSameOverride(it: KotlinType): Boolean

    fun collectQualifiedCandidates(
        candidate: Candidate,
        typeSystem: TypeSystemContext
    ): Iterable<Candidate>? {
        // The candidate becomes a leaf if it is a local type under isIgnoredAnnotated, or if it
        // lacks a type, a constructor or parameters.
        if (isLocalType(candidate, typeSystem)) return null

        val type = candidate.type ?: return null
        val constructor = typeSystem.typeConstructorOf(type) ?: return null
        val parameters = typeSystem.getParameters(constructor) ?: return null

        val arguments = typeSystem.getArguments(type)

        // zip stops at the shorter of parameters and arguments. An argument without a type
        // inherits the parent's defaults unchanged.
        return parameters.zip(arguments) { elementParam, elementArgument ->
            val argumentType = typeSystem.getTypeOfArgument(elementArgument)
            if (argumentType == null) {
                Candidate(null, candidate.annotations, elementParam)
            } else {
                Candidate(argumentType, enhanceAnnotations(argumentType, candidate.annotations), elementParam)
            }
        }
    }

    private fun isLocalType(candidate: Candidate, typeSystem: TypeSystemContext): Boolean {
        if (!isIgnoredAnnotated) return false
        val type: KotlinType = candidate.type ?: return false
        return typeSystem.isLocalType(type)
    }

    /**
     * Nullability comes from the override type's own annotations, or from its declared supertype
     * when those give none.
     */
    fun computeEnhancement(type: KotlinType): JavaTypeQualifiers {
        val annotationNullability = getNullabilityForAnnotations(type)
        val nullability = if (annotationNullability == null) {
            val superType = declaredSuperType(type)
            if (superType != null) getNullabilityForAnnotations(superType) else null
        } else {
            annotationNullability
        }
        val typeSystem = signatureProvider

        var mutability: AccessMode? = null

        // Read-only is tested first, on the lower simple type, and wins over mutable, which is
        // tested on the upper type.
        when {
            TypeQualifiers.instance.isReadOnly(getTypeAnnotationOf(typeSystem.asSimpleType(type))) -> mutability =
                AccessMode.READ_ONLY
            TypeQualifiers.instance.isMutable(getTypeAnnotationOf(typeSystem.asSimpleTypeUpper(type))) -> mutability =
                AccessMode.MUTABLE
        }

        val definitelyNotNull = typeSystem.isAnyType(type) || isDeclaredInJava(type)

        // The last flag is true only when the nullability came from the supertype rather than from
        // the type itself.
        return JavaTypeQualifiers(
            nullability,
            mutability,
            definitelyNotNull,
            nullability != annotationNullability
        )
    }

    fun enhanceCandidate(candidate: Candidate): JavaTypeQualifiers {
        val type = candidate.type
        val typeSystem = signatureProvider

        // A missing type whose parameter has IN bounds gets no qualifiers. Other missing types
        // continue with empty annotations.
        if (type == null) {
            if (candidate.parameter?.getBoundsOf() == TypeVariance.IN) return JavaTypeQualifiers.Companion2.none()
        }

        val directDefaultCase = candidate.parameter == null

        val annotationsOfTypes = type?.annotations ?: emptyList()

        val constructor = type?.let { typeSystem.typeConstructorOf(it) }
        val typeParameter = constructor?.let { typeSystem.getClassifierParameter(it) }
        val isTypeParameterBoundCase = contextKind == ApplicabilityType.TYPE_PARAMETER_BOUNDS

        // Nested positions use only their own annotations. The root adds the default annotations,
        // filtering out excluded ones for special types when propagation is on outside a bound
        // context.
        val annotations = when {
            directDefaultCase.not() -> annotationsOfTypes
            !isTypeParameterBoundCase && shouldPropagateAnnotations && type != null && isSpecialType(type) ->
                defaultAnnotations
                    .filter { !typeQualifierResolver.isExcluded(it) }
                    .plus(annotationsOfTypes)
            else -> defaultAnnotations.plus(annotationsOfTypes)
        }

        val jsr305Settings = candidate.annotations
        val mutability = typeQualifierResolver.extractMutability(annotations)
        val nullability = typeQualifierResolver.extractNullability(annotations) { isAnnotationApplicable(it, candidate.type) }

        // An explicit nullability annotation decides the result directly. It counts as strongly
        // defined only when it is NOT_NULL on a type parameter.
        if (nullability != null) {
            val stronglyDefined = nullability.qualifier == NullabilityKind.NOT_NULL && typeParameter != null
            return JavaTypeQualifiers(nullability.qualifier, mutability, stronglyDefined, nullability.isForWarningOnly)
        }

        // The root and bound contexts look up defaults under contextKind; nested positions use
        // TYPE_USE.
        val kind = if (directDefaultCase || isTypeParameterBoundCase) contextKind else ApplicabilityType.TYPE_USE
        val candidateQualifiers = jsr305Settings?.getQualifier(kind)

        val defaultNullabilityForTypeVariable = typeParameter?.let { computeTypeNullability(it) }
        val fromAnnotations = enhanceFlexibleType(defaultNullabilityForTypeVariable, candidateQualifiers)

        val stronglyDefinedForTypeVariable =
            defaultNullabilityForTypeVariable?.qualifier == NullabilityKind.NOT_NULL || typeParameter != null && candidateQualifiers?.definitelyNotNull == true

        // The declaring parameter's NULLABLE is weakened to FORCE_FLEXIBILITY before it is merged
        // with the annotation-derived result.
        val fromParent = candidate.parameter?.let { computeTypeNullability(it) }?.let { parentNullability ->
            if (parentNullability.qualifier == NullabilityKind.NULLABLE) {
                parentNullability.copy(qualifier = NullabilityKind.FORCE_FLEXIBILITY)
            } else {
                parentNullability
            }
        }

        val parametersNullability = mergeNullability(fromParent, fromAnnotations)
        return JavaTypeQualifiers(
            parametersNullability?.qualifier,
            mutability,
            stronglyDefinedForTypeVariable,
            parametersNullability != null && parametersNullability.isForWarningOnly
        )
    }

    abstract val isIgnoredAnnotated: Boolean

    fun <T> collectTree(item: T, function: (T) -> Iterable<T>?): List<T> {
        val list = mutableListOf<T>()
        collectTreeInto(item, list, function)
        return list
    }

    /**
     * Appends each item before its children, so the recursion depth equals the nesting depth of
     * the type.
     */
    fun <T> collectTreeInto(item: T, list: MutableList<T>, function: (T) -> Iterable<T>?) {
        list.add(item)
        function(item)?.forEach { collectTreeInto(it, list, function) }
    }

    abstract fun declaredSuperType(type: KotlinType): KotlinType?

    private fun Expression2.getBoundsOf(): TypeVariance? = signatureProvider.getBoundsOf(this)

    /**
     * A dynamic lower type gives NULLABLE. Otherwise a non-dynamic upper type gives NOT_NULL,
     * which leaves null only for a non-dynamic lower type with a dynamic upper type.
     */
    fun getNullabilityForAnnotations(type: KotlinType): NullabilityKind? {
        val typeSystem = signatureProvider
        return when {
            typeSystem.isDynamic(typeSystem.asSimpleType(type)) -> NullabilityKind.NULLABLE
            !typeSystem.isDynamic(typeSystem.asSimpleTypeUpper(type)) -> NullabilityKind.NOT_NULL
            else -> null
        }
    }

}
