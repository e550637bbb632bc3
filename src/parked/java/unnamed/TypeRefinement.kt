/*
 * Two extensions that delegate to TypeRefinerFactory for a class's refined member scope, one with
 * a type substitution and one without.
 */
package unnamed

fun ClassDescriptor.refineType(typeSubstitution: TypeSubstitution2, kotlinTypeRefiner: ClassResolverBase): MemberScope =
  TypeRefinerFactory.getRefinedMemberScope(this, typeSubstitution, kotlinTypeRefiner)

fun ClassDescriptor.refineTypeSimple(kotlinTypeRefiner: ClassResolverBase): MemberScope =
  TypeRefinerFactory.getRefinedUnsubstitutedMemberScope(this, kotlinTypeRefiner)
