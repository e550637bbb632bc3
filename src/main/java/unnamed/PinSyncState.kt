/*
 * Mutable sync flags for two PINs, both true by default, pending when either is false.
 */
package unnamed

class PinSyncState(
    var isRealPinSynced: Boolean = true,
    var isFakePinSynced: Boolean = true,
) {
    val isPinSyncPending: Boolean
        get() = !isRealPinSynced || !isFakePinSynced
}
