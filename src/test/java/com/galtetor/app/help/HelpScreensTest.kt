/*
 * Covers the help screens under Robolectric: the bundled FAQ list and its pages, and the file
 * access recovery screen reached from help. It also covers the help center and policy web pages, a
 * support ticket sent to local servers, and the three Android changes screens. Tests that need the
 * app running call startApp or use a SignedUpInstall. Screens that require an unlocked app are
 * opened after requestForceUnlock or an app-lock unlock. Web content is checked through the
 * WebView shadow's last loaded URL, not by rendering.
 */
package com.galtetor.app.help

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.rewrite.help.AndroidChangesActivity
import com.galtetor.app.settings.recovery.FileAccessRecoveryActivity
import com.galtetor.app.rewrite.redesign.settings.help.PvAndroidChangesActivity
import com.galtetor.app.rewrite.redesign.settings.help.PvHelpActivity
import com.galtetor.app.rewrite.redesign.settings.help.PvPolicyActivity
import com.galtetor.app.rewrite.redesign.settings.help.PvSupportActivity
import com.galtetor.core.utilities.FileUtils
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import unnamed.AnalyticsEvents
import unnamed.EmailAddressState
import unnamed.RedirectConstants
import unnamed.SharingBlockReason
import unnamed.VerificationState2
import unnamed.faqs
import unnamed.fileAccessRecovery
import unnamed.grantPermissions
import unnamed.startApp
import unnamed.webview
import unnamed.SignedUpInstall
import unnamed.waitUntil

/** Help: the FAQ bundled with the app, the help center and legal pages, the support ticket, the Android changes pages. */
@RunWith(RobolectricTestRunner::class)
class HelpScreensTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun helpListsTheFaqUnpackedFromTheBundledZipAndAnEntryOpensItsPage() {
        // This build's brand installs no FAQ at start (AppFlavor.hasFaq), so the bundled zip is unpacked as the start would.
        val zip = File(context.cacheDir, "faq.zip").apply { writeBytes(context.resources.openRawResource(RedirectConstants.FAQ_RES).readBytes()) }
        FileUtils.unzip(zip, File(context.filesDir, "faq-content"))
        // Without an external directory the app sees no shared storage.
        ShadowEnvironment.addExternalDir("sdcard") // the device has shared storage
        startApp()
        val help = Robolectric.buildActivity(HelpActivity::class.java, HelpActivity.createIntent(context)).setup().get()
        waitUntil { help.faqs.adapter!!.itemCount > 0 }
        // The list creates child views only after a measure and layout pass, which getChildAt(0)
        // below needs.
        help.faqs.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        help.faqs.layout(0, 0, 720, 1280)

        // The assertion below expects the first entry to open the English page for a new phone
        // from the unpacked directory.
        help.faqs.getChildAt(0).performClick()
        val page = shadowOf(help).nextStartedActivity
        assertEquals(FaqActivity::class.java.name, page.component!!.className)
        val faq = Robolectric.buildActivity(FaqActivity::class.java, page).setup().get()
        assertEquals(Uri.fromFile(File(context.filesDir, "faq-content/en/i_have_a_new_phone.html")).toString(),
            shadowOf(faq.webview).lastLoadedUrl)
    }

    @Test
    fun fileAccessRecoveryOpensFromHelpAndReportsItsViewOnce() {
        ShadowEnvironment.addExternalDir("sdcard")
        grantPermissions(storage = true)
        startApp()
        // Subscribes before any screen opens and keeps only account changes whose first element is
        // the recovery view event name. valueCount then counts recovery views.
        val views = App.accountStore.accountChanges().filter { it.first == AnalyticsEvents.scopedStorageRecoveryView.eventName }.test()
        // Each screen opens unlocked, as the lock screen leaves it after the right PIN.
        PrivateActivity.requestForceUnlock()
        val help = Robolectric.buildActivity(HelpActivity::class.java, HelpActivity.createIntent(context)).setup().get()
        help.fileAccessRecovery.performClick()
        PrivateActivity.requestForceUnlock()
        // The recovery screen is built from the intent that the help click started.
        val recovery = Robolectric.buildActivity(FileAccessRecoveryActivity::class.java, shadowOf(help).nextStartedActivity).setup().get()
        assertFalse(recovery.isFinishing)
        // Exactly one view event means opening the recovery screen reports it once, and the click
        // on help reports none.
        assertEquals(1, views.valueCount())
    }

    @Test
    fun helpCenterOpensItsPageAndTheTermsOpenInThePolicyScreen() {
        val help = Robolectric.buildActivity(PvHelpActivity::class.java, PvHelpActivity.createIntent(context, null)).setup().get()
        // Only the start of the URL is checked. The help center page is loaded into the screen's
        // WebView during setup.
        assertTrue(shadowOf(help.findViewById<android.webkit.WebView>(com.getkeepsafe.morpheus.R.id.web)).lastLoadedUrl.startsWith("https://support."))

        // The presenter is called directly, without a click, and the policy screen is built from
        // the intent it started.
        help.presenter.showTermsOfService()
        val intent = shadowOf(help).nextStartedActivity
        val policy = Robolectric.buildActivity(PvPolicyActivity::class.java, intent).setup().get()
        assertEquals("https://app.vendor.example/terms-of-service.html",
            shadowOf(policy.findViewById<android.webkit.WebView>(com.getkeepsafe.morpheus.R.id.web)).lastLoadedUrl)
    }

    @Test
    fun aSupportTicketReachesTheServerAndTheScreenClosesWithItsResult() {
        SignedUpInstall(context, email = "help@example.com").use { install ->
            val connectivity = context.getSystemService(ConnectivityManager::class.java)
            // Gives the active network a Wi-Fi transport before the support screen opens.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
                ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
            val support = Robolectric.buildActivity(PvSupportActivity::class.java, PvSupportActivity.createIntent(context)).setup().get()

            // The request with the description "short" leaves the screen open, while the longer
            // description below makes it finish.
            support.presenter.submitRequest(EmailAddressState("help@example.com", true, VerificationState2.VERIFIED, SharingBlockReason.NONE), "short")
            assertFalse(support.isFinishing)
            support.presenter.submitRequest(EmailAddressState("help@example.com", true, VerificationState2.VERIFIED, SharingBlockReason.NONE), "My photos are gone")
            waitUntil { support.isFinishing }
            assertEquals(1010, shadowOf(support).resultCode)
            // The local accounts server holds exactly one ticket, so the first, short request sent
            // nothing.
            assertEquals(1, install.servers.accounts.tickets().size)
        }
    }

    @Test
    fun androidChangesScreensOpenOnTheirFirstPage() {
        startApp()
        // The app lock is unlocked before any screen opens, and each screen must then not be
        // finishing.
        App.settings.appLockManager.unlock()
        listOf(PvAndroidChangesActivity.createIntent(context), AndroidChangesActivity.createIntent(context),
            LegacyAndroidChangesActivity.createIntent(context)).forEach {
            // Each intent is explicit, so its component names the class to build. One loop covers
            // the redesign, rewrite and legacy screens.
            val screen = Robolectric.buildActivity(Class.forName(it.component!!.className).asSubclass(android.app.Activity::class.java), it).setup().get()
            // The class name is the assertion message, so a failure names the screen that
            // finished.
            assertFalse(it.component!!.className, screen.isFinishing)
        }
    }

    @Test
    fun androidChangesHoldsContinueUntilThePageIsReadAndLeavesLearnMoreUsable() {
        startApp()
        App.settings.appLockManager.unlock()
        val screen = Robolectric.buildActivity(AndroidChangesActivity::class.java, AndroidChangesActivity.createIntent(context)).setup().get()
        val continueButton = screen.findViewById<View>(com.getkeepsafe.morpheus.R.id.continueButton)
        // Continue starts disabled, while the secondary button is usable from the start.
        assertFalse(continueButton.isEnabled)
        assertTrue(screen.findViewById<View>(com.getkeepsafe.morpheus.R.id.secondaryButton).isEnabled)
        // The first page is read once its 5 s have run.
        waitUntil { continueButton.isEnabled }
    }
}
