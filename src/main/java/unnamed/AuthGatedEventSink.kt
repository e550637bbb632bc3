/*
 * Forwards incoming and local change sets to the ManifestSyncer apply and submit paths only while
 * isAuthReady returns true, checked again on each call; until then, non-empty sets go to
 * cacheChanges instead.
 */
package unnamed

import okhttp3.OkHttpClient

class AuthGatedEventSink(
    eventRepository: EventRepository,
    timeKeeper: TimeKeeper,
    manifestId: String,
    recordFactory: (Int) -> FieldRecord,
    appId: String,
    signer: RequestSigner,
    converter: RecordCodec,
    httpClient: OkHttpClient,
    private val isAuthReady: () -> Boolean
) : ManifestSyncer(
    eventRepository,
    timeKeeper,
    manifestId,
    recordFactory,
    appId,
    signer,
    converter,
    httpClient
) {
    override fun applyChanges(changes: ChangeSet, incremental: Boolean, pin: String?) {
        if (isAuthReady()) {
            super.applyChanges(changes, incremental, pin)
        } else if (!changes.isEmpty()) {
            super.cacheChanges(changes)
        }
    }

    override fun submitLocalChanges(changes: ChangeSet, incremental: Boolean, pin: String?) {
        if (isAuthReady()) {
            super.submitLocalChanges(changes, incremental, pin)
        } else if (!changes.isEmpty()) {
            super.cacheChanges(changes)
        }
    }
}
