package unnamed

import android.app.Activity
import android.content.Intent
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.rewrite.redesign.settings.albumpasswords.PvLockAlbumsActivity
import com.galtetor.app.rewrite.redesign.settings.albumpasswords.PvSettingsAlbumPasswordsActivity
import com.galtetor.app.rewrite.redesign.settings.decoy.PvSettingsDecoyVaultActivity
import com.galtetor.app.rewrite.redesign.settings.lockscreen.PvSettingsLockScreenActivity
import com.galtetor.app.rewrite.redesign.settings.lockstyle.PvSettingsLockStyleActivity
import com.galtetor.app.settings.fakepin.FakePinSettingsActivity
import com.galtetor.app.settings.lockscreen.LockScreenSettingsActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** The lock, decoy, break-in and album-password settings screens and album passwords. */
@RunWith(RobolectricTestRunner::class)
class LockSettingsTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var install: SignedUpInstall

    @After
    fun stop() = install.close()

    private fun opensUnlocked(vararg intents: Intent) = intents.forEach {
        val screen = Robolectric.buildActivity(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it).setup().get()
        assertFalse("${it.component!!.className} -> ${shadowOf(screen).nextStartedActivity?.component}", screen.isFinishing)
    }

    @Test
    fun lockSettingsScreensOpenUnlocked() {
        install = SignedUpInstall(context, email = "settings@example.com")
        App.settings.appLockManager.unlock()
        opensUnlocked(PvSettingsLockScreenActivity.createIntent(context), PvSettingsLockStyleActivity.createIntent(context, "test"),
            PvSettingsDecoyVaultActivity.createIntent(context), PvSettingsAlbumPasswordsActivity.createIntent(context),
            PvLockAlbumsActivity.createIntent(context))
    }

    @Test
    fun legacyLockSettingsScreensOpenUnlockedForALegacyAccount() {
        ShadowEnvironment.addExternalDir("sdcard") // the legacy vault lives in shared storage
        install = SignedUpInstall(context, true, "legacy@example.com")
        startApp()
        PrivateActivity.requestForceUnlock()
        opensUnlocked(LockScreenSettingsActivity.newIntent(context), FakePinSettingsActivity.createIntent(context, false))
    }

    @Test
    fun anAlbumPasswordIsKeptHashedAndLocksNothingWithoutTheFeature() {
        install = SignedUpInstall(context, email = "albums@example.com")
        val albums = App.settings.albumRepository
        val lock = App.settings.albumLockManager
        val album = albums.createAlbum("Private", DecoyMode.REAL).blockingGet()
        lock.setPassword(album, "secret").blockingAwait()

        val saved = albums.findAlbum(album.id)!!
        assertNotEquals("secret", saved.password)
        assertTrue(lock.checkPassword(saved, "secret"))
        assertFalse(lock.checkPassword(saved, "wrong"))
        // Album passwords are a paid feature: a free account's album stays open.
        assertFalse(lock.isLocked(saved))
    }
}
