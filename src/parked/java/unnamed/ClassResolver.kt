package unnamed

/** Resolves [ClassDescriptor]s by [ClassId] and caches the results. */
class ClassResolver(
    /**
     * Components used to find and build classes.
     */
    private val components: DeserializationComponents,
) {
    /** Cached lookup of a [ClassDescriptor] by [CacheKey]. */
    private val classCache: (CacheKey) -> ClassDescriptor? =
        components.storage.createCache(ClassDescriptorFactory(this))

    companion object {
        // Class ids that computeClassDescriptor resolves to null unless an annotation resolver
        // supplies a descriptor first.
        val builtInClassIds = setOf(ClassId.topLevel(AppModules.MediaTypeGroups.excludedName.toFqName()))
    }

    /**
     * Finds the [ClassDescriptor] for the class identified by [classId]. The optional [classData] is used instead of
     * looking the class data up.
     *
     * The result of this process is cached.
     */
    fun resolveClass(classId: ClassId, classData: ClassData? = null) =
        classCache(CacheKey(classId, classData))

    /**
     * Cache key for the class cache. Equality depends only on the [classId], not on the class data.
     */
    class CacheKey internal constructor(val classId: ClassId, val context: ClassData?) {
        // Class data is left out of equality, so lookups with and without explicit data share one
        // cache entry.
        override fun equals(other: Any?) = (other is CacheKey) && classId == other.classId
        override fun hashCode() = classId.hashCode()
    }

    /**
     * Public entry point that computes directly and does not go through classCache.
     */
    fun resolveKeyWith(key: CacheKey) = resolveKey(key)

    private fun resolveKey(key: CacheKey): ClassDescriptor? = computeClassDescriptor(key)

    private fun computeClassDescriptor(key: CacheKey): ClassDescriptor? {
        val classId = key.classId
        for (annotationResolver in components.annotationResolvers) {
            // The first resolver that returns non-null wins; a null result moves on to the next
            // resolver.
            return annotationResolver.findFor(classId) ?: continue
        }
        if (classId in builtInClassIds) {
            return null
        }

        // Use the given class data, or look it up.
        val context = key.context
        // Explicit class data takes precedence; if neither source has data, the result is null.
        val (nameResolver, classProto, metadataVersion, sourceElement) =
            context ?: components.classDataFinder.findClassData(classId) ?: return null

        val outerClassId = classId.outerClassId
        // Fragments that are not AbstractPackageFragment are accepted without a name check; if no
        // fragment matches, the result is null.
        val parentContext: DeserializationContext = if (outerClassId == null) {
            // Top-level class: its container is a package fragment.
            val firstMatchingPackageFragment = PackageFragments.getPackageFragments(
                components.packageFragmentProvider,
                classId.packageFqName
            ).firstOrNull {
                // Take the first fragment that may contain the class
                it !is AbstractPackageFragment || it.hasClassifierName(classId.relativeClassName)
            } ?: return null

            // Build a context for the class inside the package fragment.
            val typeTable = TypeTable(classProto.typeTable)
            // Version requirements are read from the class proto, the same way as the type table.
            val teeLines = VersionRequirementTable.Companion.create(classProto.versionRequirementTable)
            components.createChildContext(
                firstMatchingPackageFragment, nameResolver, typeTable,
                teeLines,
                metadataVersion, null
            )
        } else {
            // Nested class: resolve the outer class first and use its context.
            val parent = resolveClass(outerClassId) as? DeserializedClassDescriptor ?: return null

            // Make sure the class declares a nested class with the class name we were looking for.
            if (!parent.hasNestedClass(classId.shortClassName)) {
                return null
            }

            // Nested classes reuse the outer descriptor's innerContext instead of building a new
            // child context.
            parent.innerContext
        }

        return DeserializedClassDescriptor(parentContext, classProto, nameResolver, metadataVersion, sourceElement)
    }
}
