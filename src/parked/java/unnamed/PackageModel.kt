/*
 * Exposes parent models, an owning package name, and class members filtered by name.
 */
package unnamed

interface PackageModel : AnnotationOwner {
    val superDescriptors: Collection<PackageModel>
    val ownerPackage: FqName

    fun filterMembers(nameFilter: Function1<Name, Boolean>): Collection<ClassDescriptor2>
}
