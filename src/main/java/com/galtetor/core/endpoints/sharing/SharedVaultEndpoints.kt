/*
 * Declares the shared vault HTTP routes for Retrofit, and SharedVaultApi builds this interface and
 * forwards each call.
 */
package com.galtetor.core.endpoints.sharing

import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface SharedVaultEndpoints {
    /**
     * The leading slash resolves each path from the host root, which replaces any path part of the
     * base URL.
     */
    @POST("/photos/vaults/")
    fun createVault(@Query("name") name: String): Observable<String>

    /**
     * This uses the same path as leaveVault, and only the HTTP method differs.
     */
    @POST("/photos/vaults/{vault_id}/")
    fun createVaultInvitation(@Path("vault_id") vaultId: String): Observable<String>

    @POST("/photos/invite/{code}/")
    fun joinVault(@Path("code") code: String): Single<SharedVaultApiModels.JoinVaultResponse>

    @DELETE("/photos/vaults/{vault_id}/")
    fun leaveVault(@Path("vault_id") vaultId: String): Observable<List<String>>

    @GET("/photos/vaults/")
    fun listVaults(): Observable<List<String>>
}
