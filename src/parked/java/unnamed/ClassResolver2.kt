/*
 * Looks up a class descriptor for a module, returning null when none resolves.
 */
package unnamed

interface ClassResolver2 {
    fun resolveClass(moduleDescriptor: ModuleDescriptor): ClassDescriptor2?
}
