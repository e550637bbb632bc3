/*
 * Declares lookups of member names, and of contributed functions, classifiers and type aliases by
 * Name. The EmptyMemberScope singleton answers every name set with an empty set and every lookup
 * with null or an empty list.
 */
package unnamed

interface MemberScope {
    val functionNames:Set<Name>

    fun getContributedClassifier(name: Name): TypedDeclaration?

    val variableNames:Set<Name>

    fun getContributedFunctions(name: Name): Collection<CallableMember>

    val classifierNames: Set<Name>

    fun getContributedTypeAlias(name: Name): Typed?

    object EmptyMemberScope:MemberScope{
        override val functionNames: Set<Name>
            get() = emptySet()

        override fun getContributedClassifier(name: Name): TypedDeclaration? {
            return null
        }

        override val variableNames: Set<Name>
            get() = emptySet()

        override fun getContributedFunctions(name: Name): List<CallableMember> {
            return emptyList()
        }

        override val classifierNames: Set<Name>
            get() = emptySet()

        override fun getContributedTypeAlias(name: Name): Typed? {
            return null
        }

    }
}
