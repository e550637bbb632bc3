/*
 * Plugs MessagePack into Retrofit for byte-array bodies. A request writes the array as a
 * MessagePack value with content type application/x-msgpack, and a response is read back from a
 * MessagePack value to the bytes.
 */
package unnamed

import java.lang.reflect.Type
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.msgpack.MessagePack
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Converts byte-array bodies to and from MessagePack raw values; other types are left to the
 * converters added after it.
 */
class MessagePackConverterFactory : Converter.Factory() {
    private val messagePack = MessagePack()

    /**
     * Returning null for any type but ByteArray lets Retrofit ask the next factory, so a String
     * response skips this one.
     */
    override fun responseBodyConverter(
        type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<ResponseBody, *>? =
        if (type == ByteArray::class.java) {
            // use closes the response body even when reading or unpacking throws.
            Converter<ResponseBody, ByteArray> { body -> body.use { messagePack.read(it.bytes(), ByteArray::class.java) } }
        } else null

    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        if (type == ByteArray::class.java) {
            Converter<ByteArray, RequestBody> { value -> messagePack.write(value).toRequestBody(MEDIA_TYPE) }
        } else null

    companion object {
        private val MEDIA_TYPE = "application/x-msgpack".toMediaType()
    }
}
