/*
 * The first test checks a fresh app's ads manager: ads aren't initialised and the albums banner
 * isn't shown. A banner view attached to an activity also reports failure, not a load, once the
 * main looper is idled. The other two tests point the app's remote config at a local switchboard
 * server with an ad-config feature, fetch the config, and then read the manager's decisions.
 */
package unnamed

import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.SwitchboardServer

/** Ads: nothing is shown before the account may see ads, a banner gets no fill and stays empty, and interstitials follow the remote cadence. */
@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aNewInstallShowsNoAdsAndItsBannerGetsNoFill() {
        val ads = App.accountStore.adsManager
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val frame = FrameLayout(host).also { host.setContentView(it) }
        var loaded = false
        var failed = false

        // initializeAdsSingle is expected to yield false for a new install.
        assertFalse(ads.initializeAdsSingle().blockingGet())
        val banner = ads.createBannerAdView(frame, { loaded = true }, { failed = true })
        frame.addView(banner.view)
        // Idling the main looper runs the banner's queued callbacks, so loaded and failed are set
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(ads.shouldShowAd(AdType.ALBUMS_BANNER))
        assertFalse(loaded)
        assertTrue(failed)
        banner.dispose()
    }

    @Test
    fun albumInterstitialComesEveryCadenceOpens() {
        SwitchboardServer().use { server ->
            server.setFeature("photos", "ad-config", true, """{"album-interstitial-enabled": true, "album-interstitial-cadence": 3}""", emptyMap())
            // The override is saved before fetchConfig, so the fetch reads the feature set on the
            // local server.
            App.requestConfig.saveConfig("""{"config-server-override": "${server.url()}"}""")
            App.requestConfig.fetchConfig().blockingAwait()
            val ads = App.accountStore.adsManager

            // Each iteration increments the lifetime open count and then asks. With cadence 3, the
            // interstitial is enabled only at counts 3 and 6.
            val enabledAtOpen = (1..6).map {
                AppPreferences2.incrementAppLifetimeOpenCount(context)
                ads.isAdTypeEnabled(AdType.ALBUMS_INTERSTITIAL)
            }
            assertEquals(listOf(false, false, true, false, false, true), enabledAtOpen)
        }
    }

    @Test
    fun theImportExportInterstitialIsOffWhenTheRemoteConfigTurnsItOff() {
        SwitchboardServer().use { server ->
            server.setFeature("photos", "ad-config", true, """{"import-export-interstitial-enabled": false}""", emptyMap())
            App.requestConfig.saveConfig("""{"config-server-override": "${server.url()}"}""")
            App.requestConfig.fetchConfig().blockingAwait()

            assertFalse(App.accountStore.adsManager.isAdTypeEnabled(AdType.IMPORT_EXPORT_INTERSTITIAL))
        }
    }
}
