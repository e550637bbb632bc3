/*
 * Receives channels websocket events, logs connection lifecycle callbacks, and turns typed
 * messages into manifest syncs. handleMessage maps each numeric type to a manifest Single, gated
 * by brand capabilities, whether a media repository was injected, and policy or network checks.
 * subscribeManifest runs that Single on a background scheduler and calls sync on the result,
 * logging any error.
 */
package unnamed

import com.galtetor.app.App
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import okhttp3.Response
import okhttp3.WebSocket

class ChannelsWebSocketListener(
    private val accountManifestRepository: AccountManifestLoader,
    private val mediaManifestRepository: ManifestRepository2? = null
) : TypedMessageWebSocketListener() {

    override fun onMessage(webSocket: WebSocket, text: String) {
        Logger2.notice("Received unexpected text message on channels websocket: $text")
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        Logger2.debug("Socket URL : ${webSocket.request().url}")
        Logger2.debug("Opened websocket connection")
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        Logger2.verbose("Websocket closing gracefully: code=$code, reason=$reason")
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        Logger2.verbose("Websocket closed: code=$code, reason=$reason")
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        Logger2.debug("Socket URL : ${webSocket.request().url}")
        // Unknown-host and SSL failures return after the URL debug line, so they never reach error
        // logging; every other throwable is logged as an error.
        if (t is UnknownHostException || t is SSLException) {
            return
        }
        Logger2.error(t, "Error in channels websocket connection")
    }

    override fun handleMessage(type: Long, data: String?) {
        when (type) {
            // Types 3 and 4 are not gated and always sync the account repository's V2 or V3
            // manifest.
            3L -> subscribeManifest(accountManifestRepository.manifestV2Single())
            4L -> subscribeManifest(accountManifestRepository.manifestV3Single())
            // Types 5 and 6 sync only when the brand has static manifests, the media repository
            // exists, and policy allows that id against the current V2 manifest; otherwise the
            // message is dropped without logging.
            5L -> if (AppBrand.brand.hasStaticManifests() &&
                mediaManifestRepository != null &&
                AccountPolicy.canSyncManifest(ManifestId.PRIMARY.id, accountManifestRepository.manifestV2)
            ) {
                subscribeManifest(mediaManifestRepository.getManifestAsync(ManifestId.PRIMARY))
            }
            6L -> if (AppBrand.brand.hasStaticManifests() &&
                mediaManifestRepository != null &&
                AccountPolicy.canSyncManifest(ManifestId.FAKE.id, accountManifestRepository.manifestV2)
            ) {
                subscribeManifest(mediaManifestRepository.getManifestAsync(ManifestId.FAKE))
            }
            // Type 8 does nothing, but matching it keeps it out of the unknown-type log.
            8L -> {
            }
            // Type 9 requires shared albums on the brand, the media repository, and a network
            // status that allows shared albums; data holds the manifest id.
            9L -> if (AppBrand.brand.hasSharedAlbums() &&
                mediaManifestRepository != null &&
                mediaManifestRepository.networkMonitor.status.isSharedAlbumsAllowed()
            ) {
                if (data != null) {
                    subscribeManifest(mediaManifestRepository.getManifestById(data))
                } else {
                    Logger2.debug("Received channels message type $type with null data")
                }
            }
            else -> Logger2.debug("Unknown channels message type $type")
        }
    }

    /**
     * The subscription result is not stored; on success sync uses App.cachedValue as the pin, and
     * errors only reach logManifestSyncError.
     */
    fun subscribeManifest(manifestSingle: Single<out RecordStore3>) {
        manifestSingle
            .subscribeOn(SchedulerProvider.background())
            .subscribeBy(
                onError = { logManifestSyncError(it) },
                onSuccess = { manifest ->
                    Logger2.info("Received manifest sync message for manifest of type ${manifest.javaClass.simpleName}")
                    manifest.sync(pin = App.cachedValue)
                }
            )
    }

    private fun logManifestSyncError(e: Throwable) {
        Logger2.warn(e, "Error in syncing manifest from web socket trigger.")
    }
}
