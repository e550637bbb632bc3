/*
 * A source element for a package fragment that has no backing file. toString lists the keys of the
 * fragment's member map.
 */
package unnamed

class PackageSource(val packageFragment: PackageFragmentDescriptor) : SourceElement {
    override val source: SourceFile
        get() = SourceFile.NO_SOURCE_FILE

    override fun toString(): String {
        return "$packageFragment: ${packageFragment.getMemberMap().keys}"
    }
}
