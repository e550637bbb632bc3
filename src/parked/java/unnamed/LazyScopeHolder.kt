package unnamed

/**
 * Exposes a ContentSource built by getScope. It hands that computation to
 * storageManager.createDerivedState and invokes the result on each read of scope. A source that is
 * itself a MemberScopeBase is replaced by its actual scope.
 */
class LazyScopeHolder @JvmOverloads constructor(
    storageManager: StateFactory = StateFactories.DEFAULT,
    getScope: () -> ContentSource
) : MemberScopeBase() {
    private val lazyScope: BooleanFunction0<ContentSource> =
        storageManager.createDerivedState { resolveScope(getScope) }

    override val scope: ContentSource
        get() = lazyScope.invoke()

    companion object {
        // Unwraps a scope holder to the scope it stands for
        private fun resolveScope(getWorkerScope: () -> ContentSource): ContentSource {
            val scope = getWorkerScope()
            return if (scope is MemberScopeBase) scope.getActualScope() else scope
        }
    }
}
