/*
 * Forwards each sync queue status to the receiver, cast to MediaSettingsView.
 */
package unnamed

class SyncStatusCallback(private val receiver: Any): Function1<SyncQueueStatus, Unit> {
    public override fun invoke(status: SyncQueueStatus) {
        (this.receiver as MediaSettingsView).showStatus(status)
    }
}
