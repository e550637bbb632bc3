/*
 * Translates serialized member kinds and visibilities one to one into their descriptor
 * counterparts. Any value without a case, null included, falls back to a fixed default. Member
 * kinds fall back to DECLARATION and visibilities to PRIVATE, so callers always receive a non-null
 * result.
 */
package unnamed

/**
 * Map declaration site member kind to CallableMember.Kind
 */
fun ClassDataMapper.mapMemberKind(kind: MemberKind?): CallableMember.Kind {
    // A null kind takes the else branch and is treated as an ordinary declaration.
    return when (kind) {
        MemberKind.DECLARATION -> CallableMember.Kind.DECLARATION
        MemberKind.FAKE_OVERRIDE -> CallableMember.Kind.FAKE_OVERRIDE
        MemberKind.DELEGATION -> CallableMember.Kind.DELEGATION
        MemberKind.SYNTHESIZED -> CallableMember.Kind.SYNTHESIZED
        else -> CallableMember.Kind.DECLARATION
    }
}

/**
 * Map declaration site visibility to descriptor visibility
 */
fun ClassDataMapper.mapVisibility(visibility: ProtoVisibility?): DescriptorVisibility {
    // A null or unlisted visibility becomes PRIVATE rather than failing.
    return when (visibility) {
        ProtoVisibility.INTERNAL -> DescriptorVisibilities.INTERNAL
        ProtoVisibility.PRIVATE -> DescriptorVisibilities.PRIVATE
        ProtoVisibility.PRIVATE_TO_THIS -> DescriptorVisibilities.PRIVATE_TO_THIS
        ProtoVisibility.PROTECTED -> DescriptorVisibilities.PROTECTED
        ProtoVisibility.PUBLIC -> DescriptorVisibilities.PUBLIC
        ProtoVisibility.LOCAL -> DescriptorVisibilities.LOCAL
        else -> DescriptorVisibilities.PRIVATE
    }
}
