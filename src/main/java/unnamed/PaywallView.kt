/*
 * A purchase view that also receives a callback when sync completes.
 */
package unnamed

interface PaywallView : PurchaseView {
    fun onSyncComplete()
}
