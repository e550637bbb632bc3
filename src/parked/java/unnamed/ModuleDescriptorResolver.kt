/*
 * Looks up one registered class id across a module and its dependencies.
 */
package unnamed

object ModuleDescriptorResolver : ClassResolver2 {
    override fun resolveClass(moduleDescriptor: ModuleDescriptor): ClassDescriptor? =
            moduleDescriptor.findClassAcrossModuleDependencies(ClassIdRegistry.resolvedClassId)
}
