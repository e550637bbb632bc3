/*
 * Completable contract whose complete() reports a Boolean outcome.
 */
package unnamed

interface Completable2 : CompletableBase {
    fun complete(): Boolean
}
