package com.galtetor.app.attribution

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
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
import unnamed.AccountAuthService
import unnamed.LocalServers
import unnamed.SharingPrefs
import unnamed.grantPermissions
import unnamed.waitUntil

/** Invite links to a shared vault, opened through the link activity the manifest routes them to. */
@RunWith(RobolectricTestRunner::class)
class SharingInviteHandlerActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val servers = LocalServers(context)

    @Before
    fun install() = grantPermissions(storage = true)

    @After
    fun stop() = servers.close()

    private fun controller(link: String) = Robolectric.buildActivity(SharingInviteHandlerActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse(link)))

    @Test
    fun aSignedInUserJoinsTheVaultOfTheInvite() {
        AccountAuthService(App.httpClient, false, App.accountStore.accountManifests.manifestV2, context.packageName, context, App.apiClient)
            .signup("joe@example.com", null, "US", 2, false).blockingGet()
        val owner = SharedVaultApi(App.httpClient, servers.signUp(context, "ann@example.com").first)
        val vault = owner.createVault("Trip").blockingFirst()
        val code = owner.createVaultInvitation(vault).blockingFirst()

        PrivateActivity.requestForceUnlock()
        val activity = controller("galtetor://share/album/$code").setup().get()
        repeat(100) { if (!activity.isFinishing) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }

        assertTrue(activity.isFinishing)
        // The screen hands the code on and finishes; the join ends in the background.
        waitUntil { vault in SharingPrefs.getAvailableVaults() }
        assertTrue(vault in App.session.sharedVaultApi.listVaults().blockingFirst())
    }

    @Test
    fun withoutAnAccountTheInviteWaitsAndThePublicInviteScreenOpens() {
        val activity = controller("https://app.example/invite?code=c0de").create().get()
        assertTrue(activity.isFinishing)

        val next = generateSequence { shadowOf(activity).nextStartedActivity }
            .single { it.component!!.className == PublicSharingInviteHandlerActivity::class.java.name }
        assertEquals("c0de", next.getStringExtra("invite_code"))
        assertEquals("c0de", App.accountStore.accountManifests.manifestV2.unsyncedRecord.invitationCode)
    }
}
