/*
 * Receives each new import requirement as the recovery state changes.
 */
package unnamed

interface ScopedStorageRecoveryCallback : MvpView {
    fun onRecoveryStateChanged(scopedStorageRecoveryState: ImportRequirement)
}
