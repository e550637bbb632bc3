/*
 * Contract for deciding whether two MediaFetcher values are equivalent.
 */
package unnamed

interface TypeEqualityChecker {
    fun areEquivalent(a: MediaFetcher, b: MediaFetcher): Boolean
}
