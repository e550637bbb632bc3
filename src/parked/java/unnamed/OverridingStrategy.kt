/*
 * Base for handling overrides: by default it records the overridden members on the member itself,
 * and subclasses decide how inheritance, assignment and visibility conflicts are reported.
 */
package unnamed

abstract class OverridingStrategy {
    open fun setOverriddenMembers(member: CallableMember2, overridden: Collection<CallableMember2>) {
        member.setOverridden(overridden)
    }

    abstract fun reportInheritanceConflict(conflictingMember: CallableMember2)
    abstract fun reportAssignmentConflict(fromSuper: CallableMember2, fromSubclass: CallableMember2)
    abstract fun reportVisibilityConflict(fromSuper: CallableMember2, fromSubclass: CallableMember2)
}
