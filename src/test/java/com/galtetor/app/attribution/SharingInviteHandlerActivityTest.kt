/*
 * Drives the invite-link activity against local servers, fresh for each test and closed after it.
 * It covers a signed-in join, the flow without an account through the public invite screen, links
 * missing their code, and a launch with no link. Each case builds the activity from a VIEW intent,
 * checks that it finishes, and drains nextStartedActivity to see where it handed off. Whether a
 * user is signed in depends on a signup through AccountAuthService.
 */
package com.galtetor.app.attribution

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.galtetor.app.App
import androidx.appcompat.app.AlertDialog
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.galtetor.core.endpoints.sharing.SharedVaultApi
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AccountAuthService
import unnamed.LocalServers
import unnamed.SharingPrefs
import unnamed.grantPermissions
import unnamed.waitUntil

/** Invite links to a shared vault, opened through the link activity the manifest routes them to. */
@RunWith(RobolectricTestRunner::class)
class SharingInviteHandlerActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit creates a new instance for each test, so each test gets its own servers, closed in
     * stop().
     */
    private val servers = LocalServers(context)

    @Before
    fun install() = grantPermissions(storage = true)

    @After
    fun stop() = servers.close()

    /**
     * Only builds the controller; each test chooses how far through the lifecycle to drive it.
     */
    private fun controller(link: String) = Robolectric.buildActivity(SharingInviteHandlerActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse(link)))

    @Test
    fun aSignedInUserJoinsTheVaultOfTheInvite() {
        // Signs this install up, so the link is handled for a signed-in user; the vault's owner is
        // a separate account made through servers.signUp.
        AccountAuthService(App.httpClient, false, App.accountStore.accountManifests.manifestV2, context.packageName, context, App.apiClient)
            .signup("joe@example.com", null, "US", 2, false).blockingGet()
        val owner = SharedVaultApi(App.httpClient, servers.signUp(context, "ann@example.com").first)
        val vault = owner.createVault("Trip").blockingFirst()
        val code = owner.createVaultInvitation(vault).blockingFirst()

        PrivateActivity.requestForceUnlock()
        val activity = controller("galtetor://share/album/$code").setup().get()
        // Polls up to 100 times at 50 ms, about 5 s, idling the main looper each time; the
        // assertion below fails if the activity never finished.
        repeat(100) { if (!activity.isFinishing) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }

        assertTrue(activity.isFinishing)
        // The screen hands the code on and finishes; the join ends in the background.
        waitUntil { vault in SharingPrefs.getAvailableVaults() }
        // Also checked on the server through the session's vault API, not only in the local prefs.
        assertTrue(vault in App.session.sharedVaultApi.listVaults().blockingFirst())
    }

    @Test
    fun withoutAnAccountTheInviteWaitsAndThePublicInviteScreenLeadsToTheSignup() {
        val owner = SharedVaultApi(App.httpClient, servers.signUp(context, "ann@example.com").first)
        val code = owner.createVaultInvitation(owner.createVault("Trip").blockingFirst()).blockingFirst()
        // The link the vault's invite text carries, opened where the manifest routes it.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://invite.example/s/$code"))
        // Confirms the manifest routes this https link to the handler before driving it.
        assertEquals(SharingInviteHandlerActivity::class.java.name, context.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(SharingInviteHandlerActivity::class.java, link).create().get()
        // Asserted right after create(), so the handler decides and finishes during onCreate.
        assertTrue(activity.isFinishing)
        // The code is kept in the unsynced manifest record for a later signup.
        assertEquals(code, App.accountStore.accountManifests.manifestV2.unsyncedRecord.invitationCode)

        // Without an account the invite can't be joined yet: the public screen offers to retry or to go on to the app.
        val next = generateSequence { shadowOf(activity).nextStartedActivity }
            .single { it.component!!.className == PublicSharingInviteHandlerActivity::class.java.name }
        val public = Robolectric.buildActivity(PublicSharingInviteHandlerActivity::class.java, next).setup().get()
        // Polls until the dialog shows; its negative button is the choice that goes on to the app,
        // asserted below as FrontDoorActivity.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitUntil { public.isFinishing }
        assertEquals(FrontDoorActivity::class.java.name, shadowOf(public).nextStartedActivity.component!!.className)
    }

    @Test
    fun withoutAnAccountALinkWithoutItsCodeOpensThePublicInviteScreenAlone() {
        // Blocks until the start sequence completes, so the handler runs as it would inside an
        // already running app.
        App.instance.rewriteManager.splashThenCheckLogin().blockingAwait() // the app is running: its splash has run
        val activity = controller("https://invite.example/s/").create().get()
        assertTrue(activity.isFinishing)
        // Drains every started intent; the list must hold the public screen and nothing else.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        assertEquals(listOf(PublicSharingInviteHandlerActivity::class.java.name), started.map { it.component!!.className })
        // The public screen, given no code, opens the app.
        val public = Robolectric.buildActivity(PublicSharingInviteHandlerActivity::class.java, started.single()).create().get()
        // Given no code, the public screen finishes during create and opens the front door.
        assertTrue(public.isFinishing)
        assertEquals(FrontDoorActivity::class.java.name, shadowOf(public).nextStartedActivity.component!!.className)
    }

    @Test
    fun openedWithoutALinkTheScreenJustCloses() {
        // The screen is exported: another app may open it with no link at all.
        val activity = Robolectric.buildActivity(SharingInviteHandlerActivity::class.java,
            Intent(context, SharingInviteHandlerActivity::class.java)).setup().get()
        // With no data URI the activity only finishes; nothing is asserted about what it starts.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anInviteLinkWithoutItsCodeOpensTheApp() {
        // A signed-in user's link (without an account the public invite screen takes it, above).
        AccountAuthService(App.httpClient, false, App.accountStore.accountManifests.manifestV2, context.packageName, context, App.apiClient)
            .signup("joe@example.com", null, "US", 2, false).blockingGet()
        // Three link forms, all without a code: an https app link, the https invite host with an
        // empty code segment, and the custom scheme with an empty album segment.
        listOf("https://app.example/invite", "https://invite.example/s/", "galtetor://share/album/").forEach {
            val link = Intent(Intent.ACTION_VIEW, Uri.parse(it))
            assertEquals(SharingInviteHandlerActivity::class.java.name, context.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
            // setup() drives create, start and resume here, unlike create() alone in the
            // no-account cases.
            val activity = Robolectric.buildActivity(SharingInviteHandlerActivity::class.java, link).setup().get()
            assertTrue(activity.isFinishing)
            // any rather than single: other screens may be started too, as long as the front door
            // is among them.
            assertTrue(generateSequence { shadowOf(activity).nextStartedActivity }.any { it.component!!.className == FrontDoorActivity::class.java.name })
        }
    }
}
