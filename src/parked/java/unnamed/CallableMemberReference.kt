/*
 * Singleton TypeRegistry.TypeReference object for the CallableMember2 type.
 */
package unnamed

object CallableMemberReference : TypeRegistry.TypeReference<CallableMember2>
