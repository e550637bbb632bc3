package unnamed

/**
 * A composite package fragment provider aggregates contents of several package fragment providers
 * and therefore acts as a union of those providers.
 */
class CompositePackageFragmentProvider(
    private val providers: List<PackageFragmentProvider>,
    private val debugName: String
) : ScopeContributor
{
    // Distinctness is checked only when assertions are enabled.
    init {
        // Providers are expected to be distinct
        assert(providers.size == providers.toSet().size)
    }

    // Fragments are appended in provider order.
    override fun addDescriptors(fqName: FqName, packageFragments: MutableCollection<PackageFragment>) {
        for (provider in providers) {
            provider.addPackageFragments(fqName, packageFragments)
        }
    }

    override fun containsDescriptor(fqName: FqName): Boolean {
        // With no providers this returns true.
        if (providers.isEmpty()) {
            return true
        }

        return providers.all { it.isPackageEmpty(fqName) }
    }

    override fun getPackageFragments(fqName: FqName): List<PackageFragment> {
        val result = ArrayList<PackageFragment>()
        for (provider in providers) {
            provider.addPackageFragments(fqName, result)
        }
        // Returns a copy, so callers cannot modify the working list.
        return result.toList()
    }

    // The HashSet drops a subpackage reported by several providers.
    override fun getSubPackagesOf(fqName: FqName, nameFilter: (Name) -> Boolean): Collection<FqName> =
        providers.flatMapTo(HashSet()) { provider ->
            provider.getSubPackagesOf(fqName, nameFilter)
        }

    override fun toString(): String = debugName
}
