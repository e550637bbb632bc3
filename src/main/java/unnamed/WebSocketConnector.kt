package unnamed

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/** Opens the channels web socket: a signed connection on which the server pushes account changes. */
object WebSocketConnector {

    fun connect(client: OkHttpClient, signer: RequestSigner, listener: WebSocketListener, url: String): WebSocket =
        client.newBuilder().addInterceptor(SigningInterceptor(signer)).build()
            .newWebSocket(Request.Builder().url(url).build(), listener)
}
