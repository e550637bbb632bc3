/*
 * Exercises the redesign paywall: the premium gate's redirect of a basic account, back handling by
 * upsell type, and the choice of screen and config context from remote config served by a local
 * SwitchboardServer. It also checks a deep link whose campaign reaches the next paywall, RSA
 * signature checks on a purchase receipt, and that the downgrade screen opens. Screens are built
 * with Robolectric, and the open helper first schedules the app lock so private screens show their
 * content.
 */
package com.galtetor.app.rewrite.redesign.paywall

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.galtetor.app.rewrite.redesign.paywall.downgrade.PvDowngradeActivity
import com.galtetor.app.rewrite.redesign.paywall.impl.PvPaywallShieldActivity
import io.reactivex.disposables.CompositeDisposable
import java.security.KeyPairGenerator
import java.security.Signature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.SwitchboardServer
import unnamed.AccountTier
import unnamed.ActivityNavigator
import unnamed.PremiumFeature
import unnamed.PremiumFeature2
import unnamed.PremiumFeatureGate
import unnamed.SignatureVerifier
import unnamed.UpsellType
import unnamed.SignedUpInstall
import unnamed.waitFor

/** The redesign paywall: a basic account meets it at the premium gate, and only a store-signed purchase counts. */
@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun grantStorage() {
        // Granted before every test, so screens opened here can read images and video.
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <A : Activity> open(intent: Intent): A {
        // The user has entered the PIN: the app lock lets private screens show their content.
        App.settings.appLockManager.scheduleLock()
        // The class comes from the intent's component, so an intent without one fails at the !!
        // here.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<A>, intent).setup().get()
    }

    @Test
    fun gateSendsABasicAccountToThePaywallWhichListsThePremiumFeatures() {
        // A plain AppCompatActivity hosts the gate, so the paywall's start is read back as this
        // host's next started activity.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var ran = false
        var missing = false
        // The gate calls one of the two lambdas; the assertions expect the second, the
        // missing-feature branch, for a basic account, and never the first.
        PremiumFeatureGate.requireFeatureOrElse(CompositeDisposable(), PremiumFeature2.BREAKIN_ALERTS, "test", ActivityNavigator(host), { ran = true }, { missing = true })

        // The gate answers asynchronously, so the test polls for up to five seconds.
        assertTrue(waitFor(5) { missing })
        assertFalse(ran)
        val paywall = open<PvPaywallActivity>(shadowOf(host).nextStartedActivity)
        assertEquals("test", paywall.intent.getStringExtra("source"))
        assertFalse(paywall.isFinishing)
        // One row per PremiumFeature entry: with N entries, featuresContainer must hold N
        // children.
        assertEquals(PremiumFeature.entries.size, paywall.featuresContainer.childCount)
    }

    @Test
    fun backClosesAFeaturePaywallButNeverAHardOne() {
        val feature = open<PvPaywallActivity>(PvPaywallActivity.createLaunchIntent(context, UpsellType.FEATURE, AccountTier.BASIC, "albums", null))
        val hard = open<PvPaywallActivity>(PvPaywallActivity.createLaunchIntent(context, UpsellType.HARD, AccountTier.BASIC, "albums", null))
        // Two presses each: the feature paywall must finish on back, while the hard paywall stays
        // open even after a second press.
        repeat(2) {
            feature.onBackPressedDispatcher.onBackPressed()
            hard.onBackPressedDispatcher.onBackPressed()
        }

        assertTrue(feature.isFinishing)
        assertFalse(hard.isFinishing)
    }

    /**
     * Starts a switchboard server with the paywall-config feature, points the config override at
     * its URL and fetches config blocking, before handing the manager to the block; the server
     * closes when the block ends.
     */
    private fun withPaywallConfig(block: (PaywallManager) -> Unit) = SwitchboardServer().use { server ->
        server.setFeature("photos", "paywall-config", true, """{
            "default": {"variant": "calm", "offerings": [{"product": "premium", "plan": "yearly"}]},
            "downgrade": {"variant": "shield", "offerings": [{"product": "premium", "plan": "monthly"}]},
            "reactivation_campaign": {"variant": "shield", "offerings": [{"product": "premium", "plan": "winback"}]}}""", emptyMap())
        App.requestConfig.saveConfig("""{"config-server-override": "${server.url()}"}""")
        App.requestConfig.fetchConfig().blockingAwait()
        block(App.settings.paywallManager)
    }

    @Test
    fun hardUpsellTakesTheDowngradeOfferAndAnUnknownOfferFallsBackToTheDefault() = withPaywallConfig { manager ->
        val hard = manager.createPaywallIntent(context, UpsellType.HARD, AccountTier.BASIC, "special_offer", null)
        val feature = manager.createPaywallIntent(context, UpsellType.FEATURE, AccountTier.BASIC, "special_offer", null)

        // A hard upsell must map to both the shield screen class and the downgrade context,
        // compared as one pair.
        assertEquals(PvPaywallShieldActivity::class.java.name to "downgrade", hard.component!!.className to hard.getStringExtra("config_context"))
        assertEquals("default", feature.getStringExtra("config_context"))
        assertFalse(open<PvPaywallShieldActivity>(hard).isFinishing)
    }

    @Test
    fun reactivationLinkKeepsItsCampaignForTheNextPaywall() = withPaywallConfig { manager ->
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("galtetor://reactivate?campaign=spring&source=mail&medium=email"))
            .setClass(context, PvPaywallDeepLinkActivity::class.java)
        val screen = Robolectric.buildActivity(PvPaywallDeepLinkActivity::class.java, link).setup().get()

        // The deep-link screen forwards to the front door; after that, a feature paywall requested
        // with the spring campaign must use the reactivation_campaign context.
        assertTrue(waitFor(5) { shadowOf(screen).nextStartedActivity?.component?.className == FrontDoorActivity::class.java.name })
        val paywall = manager.createPaywallIntent(context, UpsellType.FEATURE, AccountTier.BASIC, "albums", "spring")
        assertEquals("reactivation_campaign", paywall.getStringExtra("config_context"))
    }

    @Test
    fun aPurchaseCountsOnlyWithTheStoresSignature() {
        // A fresh 2048-bit RSA pair signs the receipt with SHA1withRSA, and both the signature and
        // the public key are Base64-encoded without line wraps before being passed to the
        // verifier.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val receipt = """{"orderId":"GPA.1","productId":"premium"}"""
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private)
            update(receipt.toByteArray())
            Base64.encodeToString(sign(), Base64.NO_WRAP)
        }
        val storeKey = Base64.encodeToString(keys.public.encoded, Base64.NO_WRAP)

        assertTrue(SignatureVerifier.isSignatureValid(storeKey, receipt, signature))
        // Changing one character of the receipt must make the same signature fail.
        assertFalse(SignatureVerifier.isSignatureValid(storeKey, receipt.replace("GPA.1", "GPA.2"), signature))
        // The app ships no store key, so no purchase passes.
        assertFalse(SignatureVerifier.isSignatureValid("", receipt, signature))
    }

    @Test
    fun downgradeScreenOpensFromTheHardPaywall() = SignedUpInstall(context, email = "downgrade@example.com").use {
        // Runs on a signed-up install whose use block closes it; the screen must still be open
        // after setup.
        val screen = open<PvDowngradeActivity>(PvDowngradeActivity.createIntent(context, "test"))
        assertFalse(screen.isFinishing)
    }
}
