/*
 * Retrofit declaration of a POST to the common login endpoint, returning the raw response body as
 * a Single.
 */
package unnamed

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.POST

interface CommonLoginService {

    @POST("/v1/login/common/")
    fun loginCommon(): Single<ResponseBody>

}
