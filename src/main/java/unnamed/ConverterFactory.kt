package unnamed

import java.lang.reflect.Type
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Sends and reads byte-array bodies as they are: the callers pack their own payloads (msgpack) and
 * parse the answers themselves. Other types are left to the converters added after it.
 */
class ConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type, annotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<ResponseBody, *>? =
        if (type == ByteArray::class.java) Converter<ResponseBody, ByteArray> { body -> body.use { it.bytes() } } else null

    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        if (type == ByteArray::class.java) Converter<ByteArray, RequestBody> { it.toRequestBody(OCTET_STREAM) } else null

    companion object {
        private val OCTET_STREAM = "application/octet-stream".toMediaType()
    }
}
