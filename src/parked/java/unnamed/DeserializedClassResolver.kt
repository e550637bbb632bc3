/*
 * Looks up class data in the package fragments for the class's package, in provider order, and
 * returns the first match from an AbstractPackageFragment. Other fragment types are skipped, and
 * null means nothing matched.
 */
package unnamed

internal class DeserializedClassResolver(
        private val packageFragmentProvider: PackageFragmentProvider
) : ClassDataSource {
    override fun findClass(classId: ClassId): ClassData? {
        for (fragment in packageFragmentProvider.getPackageFragments(classId.packageFqName)) {
            if (fragment is AbstractPackageFragment) {
                val classData = fragment.memberScope.findClassData(classId)
                if (classData != null) {
                    return classData
                }
            }
        }
        return null
    }
}
