package unnamed

import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.msgpack.MessagePack

/**
 * A web socket listener whose binary frames each carry one typed message: a MessagePack map with
 * the message "type" (an integer) and, for some types, its "data" (a string).
 */
abstract class TypedMessageWebSocketListener : WebSocketListener() {

    abstract fun handleMessage(type: Long, data: String?)

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        val message = runCatching { MessagePack().read(bytes.toByteArray()).asMapValue() }.getOrNull()
        val type = message?.entries?.firstOrNull { it.key.isRawValue && it.key.asRawValue().string == "type" }?.value
        if (type == null || !type.isIntegerValue) {
            Logger2.debug("Received channels message without a type")
            return
        }
        val data = message.entries.firstOrNull { it.key.isRawValue && it.key.asRawValue().string == "data" }?.value
        handleMessage(type.asIntegerValue().long, data?.takeIf { it.isRawValue }?.asRawValue()?.string)
    }
}
