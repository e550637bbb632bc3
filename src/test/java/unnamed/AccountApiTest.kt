/*
 * Each test instance gets its own set of servers, closed after the test. The first test registers
 * a second device with fresh keys and logs in with the code the account server recorded for the
 * address. It then sets the token the signer reads, so later API calls carry it. The second test
 * checks the status codes for repeated or malformed signups and for device registrations, and the
 * third covers pin submission and verification.
 */
package unnamed

import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The account API through the app's clients (AccountApi, ApiClient), against the account server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountApiTest {
    private val context = RuntimeEnvironment.getApplication()
    private val servers = LocalServers(context)

    @After
    fun stop() = servers.close()

    @Test
    fun aSecondInstallLogsInWithTheMailedCodeAndItsTokenSignsAccountCalls() {
        val (_, signup) = servers.signUp(context, "ann@example.com")
        val keys = servers.newKeys()
        // The signer's lambda reads this lazily, so assigning it later changes how requests made
        // after that are signed.
        var token: String? = null
        val signer = RequestSigner({ "tablet" }, { keys.private }, { token })
        val api = AccountApi(signer, OkHttpClient(), context, false)

        val registered = api.registerDevice("tablet", PlatformHelper.toPem(keys.public), "device-2", "Tablet", "ann@example.com", "en", 2, context.packageName).blockingGet()
        assertEquals(200, registered.code())
        // A wrong code is expected to get 400 before the right one is tried.
        assertEquals(400, api.login("tablet", "wrong", null, 2, "US").blockingGet().code())
        val login = api.login("tablet", servers.accounts.mailedCode("ann@example.com"), null, 2, "US").blockingGet().body()!!
        // The login must match the original signup's tracking id and report that the account is
        // not new.
        assertEquals(signup.tracking_id, login.tracking_id)
        assertFalse(login.first_time)

        token = login.token
        // This call is made after token is set, so it carries the login token.
        val couchbase = ApiClient(signer, OkHttpClient(), context, false).fetchCouchbaseToken().blockingGet()
        assertEquals(signup.couchbase_id, couchbase.couchbaseId)
    }

    @Test
    fun signupAndDeviceRegistrationAnswerTheCodesThePresentersHandle() {
        servers.signUp(context, "bob@example.com")
        val keys = servers.newKeys()
        val api = AccountApi(RequestSigner({ "other" }, { keys.private }, { null }), OkHttpClient(), context, false)
        val pem = PlatformHelper.toPem(keys.public)

        // Signing up an address that already has an account is expected to get 441, and a
        // malformed address 404.
        assertEquals(441, api.signupWithKey("other", pem, "d", "n", "bob@example.com", "en", "US", 2, "p").blockingGet().code())
        assertEquals(404, api.signupWithKey("other", pem, "d", "n", "bob-at-example", "en", "US", 2, "p").blockingGet().code())
        // Registering a device for an address with no account is expected to get 440.
        assertEquals(440, api.registerDevice("other", pem, "d", "n", "nobody@example.com", "en", 2, "p").blockingGet().code())
        // Signed with another key than the one sent: refused.
        assertEquals(401, api.registerDevice("other", PlatformHelper.toPem(servers.newKeys().public), "d", "n", "bob@example.com", "en", 2, "p").blockingGet().code())
    }

    @Test
    fun aSavedPinIsCheckedByTheServerPerVault() {
        val (signer, _) = servers.signUp(context, "cy@example.com")
        val pins = ApiClient(signer, OkHttpClient(), context, false)

        // Changing the last argument from 0 to 1 makes the same pin fail with 403, so the stored
        // pin is checked per that value.
        val hash = pins.submitPin("1,2,3,4", 0, 0).blockingGet().body()
        assertEquals(hash, pins.verifyPin("1,2,3,4", 0, 0).blockingGet().first.body())
        assertEquals(403, pins.verifyPin("1,2,3,5", 0, 0).blockingGet().first.code())
        assertEquals(403, pins.verifyPin("1,2,3,4", 0, 1).blockingGet().first.code())
    }
}
