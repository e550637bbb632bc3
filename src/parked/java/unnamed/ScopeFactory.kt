/*
 * Returns SupervisorJob(parent) from a static-callable factory; parent defaults to null.
 */
package unnamed

object ScopeFactory {
    @JvmStatic
    fun create(parent: CompletableBase? = null): Completable2 {
        return SupervisorJob(parent)
    }
}
