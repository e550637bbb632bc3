/*
 * Wraps a Retrofit-built client for the shared vault routes, and each public method passes its
 * call through and returns the RxJava stream unchanged. The signing client and the Retrofit
 * instance are built once in init, so every request from one instance uses the same signer and
 * base URL.
 */
package com.galtetor.core.endpoints.sharing

import com.galtetor.app.App
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import unnamed.AccountManager2
import unnamed.DebugFlags
import unnamed.RequestSigner
import unnamed.ServerUrlConfig
import unnamed.SigningInterceptor

class SharedVaultApi(
    client: OkHttpClient = App.httpClient,
    signer: RequestSigner = App.accountStore.accountManifests.manifestV2.createAccountAuth()
) {
    private val endpoints: SharedVaultEndpoints

    init {
        // newBuilder copies the given client's settings, and the signing interceptor is added only
        // to this copy, so the passed-in client stays unchanged.
        val safeClient = client.newBuilder().addInterceptor(SigningInterceptor(signer)).build()

        // Scalars is registered before Gson so that String responses are read as raw text, because
        // Retrofit uses the first converter that accepts a type.
        endpoints = Retrofit.Builder()
            .baseUrl(ServerUrlConfig.getAccountUrl(App.instance2, DebugFlags.isStaging()))
            .client(safeClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(SharedVaultEndpoints::class.java)
    }

    fun createVault(name: String): Observable<String> = endpoints.createVault(name)
    fun createVaultInvitation(vaultId: String): Observable<String> =
        endpoints.createVaultInvitation(vaultId)

    fun joinVault(code: String): Single<SharedVaultApiModels.JoinVaultResponse> =
        endpoints.joinVault(code)

    fun leaveVault(vaultId: String): Observable<List<String>> = endpoints.leaveVault(vaultId)
    fun listVaults(): Observable<List<String>> = endpoints.listVaults()

    companion object {
        const val LEGACY_SHARING_DISABLED = 410
    }
}
