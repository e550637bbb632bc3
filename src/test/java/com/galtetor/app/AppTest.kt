/*
 * Checks that the Application the host builds from the manifest becomes App.instance and points
 * the account store at its files directory, and that the shared HTTP client adds platform and
 * package headers to each request it sends.
 */
package com.galtetor.app

import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The manifest's App is created by the host and sets up the service locator the code reads. */
@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun createsItsContainersOnCreate() {
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, App.instance)
        assertEquals(app.filesDir, App.accountStore.appDataDirectory())
    }

    @Test
    fun sharedClientSendsThePlatformHeaders() {
        var sent: Request? = null
        // The copy keeps the shared client's interceptors and adds this one last; it records the
        // request and returns a 200 without calling proceed, so nothing leaves the process.
        val client = App.httpClient.newBuilder().addInterceptor { chain ->
            sent = chain.request()
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("".toResponseBody()).build()
        }.build()
        client.newCall(Request.Builder().url("http://127.0.0.1/ping").build()).execute().close()
        assertEquals("android", sent!!.header("X-Platform"))
        assertEquals("com.getkeepsafe.morpheus", sent!!.header("X-App-Package"))
    }
}
