/*
 * Presents the subpackages of one package in a module as a member scope. Matching child names are
 * resolved through the module descriptor. Special names, and children whose lookup yields an empty
 * result, are dropped.
 */
package unnamed

public open class SubpackagesScope(private val moduleDescriptor: ModuleDescriptor, private val fqName: FqName) : MemberScopeImpl() {
    override val excludedKeys: Set<Name>
        get() = emptySet()

    public override fun getContributedDescriptors(kindFilter: DescriptorKindFilter, nameFilter: Function1<Name, Boolean>): Collection<DeclarationDescriptor> {
        if (!kindFilter.acceptsKinds(DescriptorKindFilter.PACKAGES_MASK)) return emptyList()
        // At the root, an explicit Packages exclusion yields nothing even when the package kind is
        // accepted.
        if (fqName.isRoot && kindFilter.excludes.contains(DescriptorKindExclude2.Packages)) return emptyList()

        val subfqNames = moduleDescriptor.findMatches(fqName, nameFilter)

        val descriptors = ArrayList<DeclarationDescriptor>(subfqNames.size)
        for (subfqName in subfqNames) {
            val name = subfqName.shortName()
            // Each short name is checked against nameFilter again before any view is built.
            if (!nameFilter.invoke(name)) continue
            CollectionsHelper.addIfNotNull(descriptors, getPackageView(name))
        }

        return descriptors
    }

    fun getPackageView(name: Name): ItemList? {
        // Special names yield null without any module lookup.
        if (name.isSpecial) return null
        val subfqName = fqName.child(name)
        val packageView = moduleDescriptor.resolveTypeOf(subfqName)
        return if (packageView.isEmpty()) null else packageView
    }

    override fun toString() = "subpackages of $fqName from $moduleDescriptor"
}
