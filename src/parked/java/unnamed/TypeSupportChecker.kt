/*
 * Checks whether a type, taking its lower bound if flexible, has a not-null supertype among all of
 * its supertypes.
 */
package unnamed

object TypeSupportChecker {

    fun isSupportedType(type: AbstractSimpleType): Boolean =
            TypeChecker.hasNotNullSupertype(SimpleTypeSystemContext.createTypeCheckerState(false, true), type.lowerIfFlexible(), TypeCheckContext.SupertypesPolicy.AllSupertypesPolicy)
}
