/*
 * Starts a local SwitchboardServer with two "photos" features: one targeted at this app's package
 * name and one at country ZZ. The test then points the account store's remote config at that
 * server, fetches, and checks that only the first feature comes back on, with its JSON values. The
 * server closes when use ends.
 */
package unnamed

import com.galtetor.app.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.SwitchboardServer

/** The app's remote config fetches its flags from the switchboard stand-in that its stored config names. */
@RunWith(RobolectricTestRunner::class)
class SwitchboardConfigManagerTest {
    @Test
    fun fetchedFlagsAreTheOnesThatApplyToThisClient() {
        SwitchboardServer().use { server ->
            val packageName = RuntimeEnvironment.getApplication().packageName
            server.setFeature("photos", "dark_mode", true, """{"level": 2}""", mapOf("packagename" to packageName))
            server.setFeature("photos", "elsewhere", true, "{}", mapOf("country" to "ZZ"))
            val switchboard = App.accountStore.remoteConfig
            switchboard.saveConfig("""{"config-server-override": "${server.url()}"}""")

            switchboard.fetchConfig().blockingAwait()

            assertTrue(switchboard.getBooleanFlag("dark_mode", false))
            assertEquals(2, switchboard.getFeatureValues("dark_mode")!!.getInt("level"))
            // The default passed here is true, so getting false means the fetched config holds the
            // flag as off rather than lacking it.
            assertFalse(switchboard.getBooleanFlag("elsewhere", true))
        }
    }
}
