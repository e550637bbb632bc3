/*
 * Contract that maps a ClassDescriptor2 qualifier to a ClassDescriptor, returning null when it
 * finds none.
 */
package unnamed

interface ItemResolver {
    fun resolve(qualifier: ClassDescriptor2): ClassDescriptor?
}
