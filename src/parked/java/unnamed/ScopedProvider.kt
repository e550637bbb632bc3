/*
 * Extends BaseProvider with a method that reports the provider's ProviderScope.
 */
package unnamed

interface ScopedProvider : BaseProvider {
    fun scope(): ProviderScope
}
