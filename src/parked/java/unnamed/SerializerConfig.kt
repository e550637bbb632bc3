/*
 * Declares a serializer's settings: mutable debug mode and filters, a read-only options policy and
 * active state, and one setter per output choice. Helpers reads annotation-argument flags from the
 * options policy.
 */
package unnamed

public interface SerializerConfig {

    public var debugMode: Boolean

    public var filters: Set<FilterEntry>
    public val options: AnnotationArgumentsPolicy
    public val isActive: Boolean

    public fun setStrategy(strategy: Strategy)
    public fun setExcludedTypes(types: Set<TypeOption>)
    public fun setFormatter(formatter: OutputFormatter)
    public fun setIncludeNames(includeNames: Boolean)
    public fun setIncludeTypes(includeTypes: Boolean)
    public fun setSortKeys(sortKeys: Boolean)
    public fun setNamingPolicy(namingPolicy: NamingPolicy)
    public fun setPrettyPrint(prettyPrint: Boolean)
    public fun setLenient(lenient: Boolean)
    public fun setEscapeHtml(escapeHtml: Boolean)


    /**
     * Helpers only read the given config's options and never change it.
     */
    public object Helpers {
        /**
         * Does the serializer config have an [AnnotationArgumentsPolicy] with
         * [AnnotationArgumentsPolicy.includeAnnotationArguments] = `true`?
         */
        public fun includesAnnotationArguments(w: SerializerConfig): Boolean =
            w.options.includeAnnotationArguments

        // Same lookup as includesAnnotationArguments, but for the flag that covers empty
        // annotation arguments.
        public fun includesEmptyAnnotationArguments(w: SerializerConfig): Boolean =
            w.options.includeEmptyAnnotationArguments
    }
}
