/*
 * Mapper that passes successful responses through and otherwise throws ApiException.
 */
package unnamed

import com.getkeepsafe.core.android.api.ApiException
import retrofit2.Response

fun <T> successOrThrowMapper(): (Response<T>) -> Response<T> = {
    if (!it.isSuccessful) {
        throw ApiException(it.code(), it.message())
    }
    it
}
