/*
 * Drives the lock-related settings screens of both the redesigned and the legacy app under
 * Robolectric. Each test first builds its own SignedUpInstall, which the @After method closes.
 * Tests either build a screen straight from its intent, or walk from the home screen by clicking
 * menu items and views, then follow each started intent with Screens.next and Screens.open. PINs
 * are typed with Screens.tap on a dialog's view tree. Results are read back from App.settings,
 * App.morpheusConfig or the views, with waitUntil polling for work the app finishes off the test
 * thread.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.main.MainActivity
import com.galtetor.app.media.albumsettings.AlbumSettingsActivity
import com.galtetor.app.media.gallery.GalleryActivity
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvCustomImageLockStyleActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.galtetor.app.rewrite.redesign.paywall.impl.PvPaywallCalmActivity
import com.galtetor.app.rewrite.redesign.settings.PvSettingsMainActivity
import com.galtetor.app.rewrite.redesign.settings.albumpasswords.PvLockAlbumsActivity
import com.galtetor.app.rewrite.redesign.settings.albumpasswords.PvSettingsAlbumPasswordsActivity
import com.galtetor.app.rewrite.redesign.settings.breakin.PvBreakinAlertsActivity
import com.galtetor.app.rewrite.redesign.settings.decoy.PvSettingsDecoyVaultActivity
import com.galtetor.app.rewrite.redesign.settings.lockscreen.PvSettingsLockScreenActivity
import com.galtetor.app.rewrite.redesign.settings.lockstyle.PvSettingsLockStyleActivity
import com.galtetor.app.settings.fakepin.FakePinSettingsActivity
import com.galtetor.app.settings.lockscreen.LockScreenSettingsActivity
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** The lock, decoy, break-in and album-password settings screens and album passwords. */
@RunWith(RobolectricTestRunner::class)
class LockSettingsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Each test assigns this as its first step because the tests differ in the legacy flag and
     * email; stop closes it and needs it assigned.
     */
    private lateinit var install: SignedUpInstall

    @After
    fun stop() = install.close()

    /**
     * Each intent must name its component explicitly: the class is loaded by that name and run
     * through create, start and resume.
     */
    private fun opensUnlocked(vararg intents: Intent) = intents.forEach {
        val screen = Robolectric.buildActivity(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it).setup().get()
        // A screen that finishes itself at once fails the test, and the message names both the
        // screen and the activity it started instead.
        assertFalse("${it.component!!.className} -> ${shadowOf(screen).nextStartedActivity?.component}", screen.isFinishing)
    }

    @Test
    fun lockSettingsScreensOpenUnlocked() {
        install = SignedUpInstall(context, email = "settings@example.com")
        // The app lock is lifted before the screens are built, so each one opens as it would in an
        // unlocked session.
        App.settings.appLockManager.unlock()
        opensUnlocked(PvSettingsLockScreenActivity.createIntent(context), PvSettingsLockStyleActivity.createIntent(context, "test"),
            PvSettingsDecoyVaultActivity.createIntent(context), PvSettingsAlbumPasswordsActivity.createIntent(context),
            PvLockAlbumsActivity.createIntent(context))
    }

    @Test
    fun thePinIsChangedFromTheLockSettingsAfterTheCurrentOne() {
        install = SignedUpInstall(context, email = "newpin@example.com")
        val home = install.home()
        shadowOf(home).clickMenuItem(ViewIds.menuSettings)
        // Screens.next gives the intent that home started from the menu click, and Screens.open
        // builds the settings screen from it.
        val settings = Screens.open(PvSettingsMainActivity::class.java, Screens.next(home)!!)
        settings.findViewById<View>(ViewIds.header_layout).performClick()
        val lock = Screens.open(PvSettingsLockScreenActivity::class.java, Screens.next(settings)!!)
        lock.findViewById<View>(R.id.actionButton).performClick()
        // The PIN dialog appears asynchronously after the click, so it is awaited before its view
        // tree is read.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val pad = ShadowDialog.getLatestDialog().window!!.decorView
        // No OK follows these four digits: the current PIN is taken as typed, and only then does
        // the create prompt appear.
        Screens.tap(pad, "1", "2", "3", "4")
        // The current PIN is checked as it is typed; the new one is asked once it is taken.
        val create = context.getString(LockStrings.createPin, context.getString(LockType.PIN.nameRes))
        waitUntil { Screens.find(pad) { it is TextView && it.isShown && it.text.toString() == create } != null }
        // The new PIN is entered twice, each time confirmed with OK, to be accepted.
        Screens.tap(pad, "5", "6", "7", "8", "OK", "5", "6", "7", "8", "OK")
        // The vault's password is saved asynchronously, so this waits for 5678 to be taken before
        // checking that 1234 no longer matches.
        waitUntil { App.settings.accountPinSync.isPasswordForVault("5678", DecoyMode.REAL) }
        assertFalse(App.settings.accountPinSync.isPasswordForVault("1234", DecoyMode.REAL))
    }

    @Test
    fun aCustomLockStyleSavedWithoutACropKeepsItsColoursScrimAndLogo() {
        install = SignedUpInstall(context, email = "style@example.com")
        val styles = App.settings.lockStyleRepository
        // The background file only needs to exist for the save; its one character is not an image.
        val image = File(context.cacheDir, "style.jpg").apply { writeText("x") }
        val data = LockStyleData(StatusBarStyle.BLACK, null, 0.5f, false, true)
        styles.saveBackground(image.path, data).blockingAwait()
        // assertEquals compares with equals, so the style read back must equal the one saved field
        // for field.
        assertEquals(data, styles.getBackgrounds().blockingGet())
        // With that style saved, the editor opened on a newly picked image shows the new image.
        val picked = File(context.cacheDir, "picked.jpg").apply { writeBytes(install.jpeg(width = 30, height = 20)) }
        val editor = Robolectric.buildActivity(PvCustomImageLockStyleActivity::class.java,
            PvCustomImageLockStyleActivity.createIntent(context, picked, LockType.PIN)).setup().get()
        // Only the picked file can produce a bitmap 30 pixels wide, so this shows the editor
        // loaded it and not the saved style's image.
        waitUntil { (editor.findViewById<ImageView>(R.id.image).drawable as? BitmapDrawable)?.bitmap?.width == 30 }
    }

    @Test
    fun legacyLockSettingsScreensOpenUnlockedForALegacyAccount() {
        ShadowEnvironment.addExternalDir("sdcard") // the legacy vault lives in shared storage
        // The second argument is the legacy flag, which other tests pass by name.
        install = SignedUpInstall(context, true, "legacy@example.com")
        startApp()
        PrivateActivity.requestForceUnlock()
        opensUnlocked(LockScreenSettingsActivity.newIntent(context), FakePinSettingsActivity.createIntent(context, false))
    }

    @Test
    fun aLegacyPinChangeTheServerTakesWhileTheSettingsArePausedIsKeptOnTheInstallToo() {
        ShadowEnvironment.addExternalDir("sdcard")
        install = SignedUpInstall(context, true, "legacynewpin@example.com")
        // 2580 becomes the current PIN that the change dialog checks first.
        install.setPin("2580")
        startApp()
        PrivateActivity.requestForceUnlock()
        val screen = Robolectric.buildActivity(LockScreenSettingsActivity::class.java, LockScreenSettingsActivity.newIntent(context)).setup()
        screen.get().findViewById<View>(R.id.change_lock_container).performClick()
        val pad = ShadowDialog.getLatestDialog().window!!.decorView
        // The old PIN 2580, then the new 5678 with OK, then 5678 again, but without its final OK.
        Screens.tap(pad, "2", "5", "8", "0", "5", "6", "7", "8", "OK", "5", "6", "7", "8")
        // The hash is read before the last OK, so the loop below can see when the server's reply
        // has stored a new one.
        val saved = App.morpheusConfig.getLastSavedPinHash()
        Screens.tap(pad, "OK")
        // The server takes the new PIN, and the display turns off before its answer reaches the screen.
        for (i in 1..250) if (App.morpheusConfig.getLastSavedPinHash() == saved) Thread.sleep(20)
        // The pause comes after the server has taken the PIN but before the main looper delivers
        // the answer to the screen.
        screen.pause()
        // The new PIN must still reach the install's config even though the screen was paused when
        // the answer arrived.
        waitUntil { App.morpheusConfig.getNewRealPassword() == CommonLoginSync.hashWithSalt("5678", "com.getkeepsafe.morpheus") }
    }

    @Test
    fun anAlbumPasswordIsKeptHashedAndLocksNothingWithoutTheFeature() {
        install = SignedUpInstall(context, email = "albums@example.com")
        val albums = App.settings.albumRepository
        val lock = App.settings.albumLockManager
        // blockingGet waits for the album to be created, so the password call below has a stored
        // album to act on.
        val album = albums.createAlbum("Private", DecoyMode.REAL).blockingGet()
        lock.setPassword(album, "secret").blockingAwait()

        // The album is read back from the repository, so the checks below see the password as
        // stored, not the object passed in.
        val saved = albums.findAlbum(album.id)!!
        // The stored value differs from the plain text, yet checkPassword below still accepts it.
        assertNotEquals("secret", saved.password)
        assertTrue(lock.checkPassword(saved, "secret"))
        assertFalse(lock.checkPassword(saved, "wrong"))
        // Album passwords are a paid feature: a free account's album stays open.
        assertFalse(lock.isLocked(saved))
    }

    @Test
    fun fromHomeTheAlbumPasswordAndBreakinScreensShowTheirControlsBehindThePaywall() {
        install = SignedUpInstall(context, email = "controls@example.com")
        // The install is unlocked before the main screen is built, so the menu and settings are
        // reachable without a lock screen.
        install.unlock()
        val home = Robolectric.buildActivity(PvMainActivity::class.java, PvMainActivity.createMainIntent(context)).setup().get()
        shadowOf(home).clickMenuItem(ViewIds.menuSettings)
        val settings = Screens.open(PvSettingsMainActivity::class.java, Screens.next(home)!!)

        // This card opens the album-password settings.
        settings.findViewById<View>(ViewIds.card_layout).performClick()
        val passwords = Screens.open(PvSettingsAlbumPasswordsActivity::class.java, Screens.next(settings)!!)
        // The add button shows once the screen has loaded, so the test waits before clicking it.
        waitUntil { passwords.findViewById<View>(R.id.buttonAddPassword)?.isShown == true }
        passwords.findViewById<View>(R.id.buttonAddPassword).performClick()
        // For an unpaid account, adding a password starts the paywall instead of a password
        // dialog.
        assertEquals(PvPaywallCalmActivity::class.java.name, Screens.next(passwords)?.component?.className)

        // This row on the same settings screen opens the break-in alerts.
        settings.findViewById<View>(ViewIds.row_two_layout).performClick()
        val alerts = Screens.open(PvBreakinAlertsActivity::class.java, Screens.next(settings)!!)
        waitUntil { alerts.findViewById<View>(R.id.premiumBanner)?.isShown == true }
        // The switch is a paid feature: an unpaid account sees the banner that leads to the paywall.
        assertFalse(alerts.findViewById<View>(R.id.alertsSwitch).isShown)
        alerts.findViewById<View>(R.id.premiumBanner).performClick()
        assertEquals(PvPaywallCalmActivity::class.java.name, Screens.next(alerts)?.component?.className)
    }

    /**
     * A legacy album's password, set from its settings on a paid account: the home asks it before the album opens and
     * refuses a wrong one; the settings' verify dialog removes it after the right one.
     */
    @Test
    fun aLegacyAlbumAsksItsPasswordBeforeItOpensAndItsSettingsRemoveIt() {
        install = SignedUpInstall(context, true, "albumlock@example.com")
        // Imports a legacy album named Trip, which the home list below must show.
        install.importLegacy("Trip")
        // The test's purchase: one awaiting the server's check grants the paid features.
        App.accountStore.accountManifests.manifest().blockingGet().profileRecord.applyPendingPayment(true)
        install.unlock()
        // The cast fails if the launch lands on any screen but MainActivity.
        val home = Screens.launch().get() as MainActivity
        val albums = home.findViewById<RecyclerView>(ViewIds.recyclerView)
        // Tapping the row's background is what starts the album.
        val openAlbum = { install.row(albums, "Trip").findViewById<View>(R.id.listBackground).performClick() }
        // Opens the gallery's settings from its toolbar and waits until they show the album's
        // name, so the lock controls belong to Trip.
        val settings = { gallery: GalleryActivity ->
            gallery.toolbar.menu.performIdentifierAction(ViewIds.settings, 0)
            Screens.open(AlbumSettingsActivity::class.java, Screens.next(gallery)!!).also { waitUntil { it.name.text.toString() == "Trip" } }
        }
        // Waits for the latest dialog, types the password into its first EditText and presses OK.
        // It returns the dialog, so callers can check whether it stayed open.
        val answer = { password: String ->
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            (ShadowDialog.getLatestDialog() as AlertDialog).apply {
                (Screens.find(window!!.decorView) { it is EditText } as EditText).setText(password)
                // apply returns the dialog itself, which the verify step at the end needs.
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
        }
        // The album has no password yet, so it opens straight into the gallery, whose settings set
        // one.
        openAlbum()
        settings(Screens.open(GalleryActivity::class.java, Screens.next(home)!!)).lockContainer.performClick()
        // Answers the set-password dialog opened from the lock control.
        answer("secret")

        openAlbum()
        answer("wrong")
        // After a wrong password, home starts nothing, so the album stays shut.
        assertEquals(null, shadowOf(home).nextStartedActivity)
        openAlbum()
        // The right password lets home start the gallery.
        answer("secret")
        val opened = Screens.next(home)!!
        assertEquals(GalleryActivity::class.java.name, opened.component?.className)
        val album = settings(Screens.open(GalleryActivity::class.java, opened))
        album.lockContainer.performClick()
        // With a password set, the lock control asks for it first; a wrong answer leaves the
        // verify dialog open.
        val verify = answer("wrong")
        assertTrue(verify.isShowing)
        // The verify dialog is still the latest one shown, so this answer goes to it.
        answer("secret")
        // The right password closes the dialog, and the album's lock status then reads off.
        waitUntil { !verify.isShowing && album.lockStatus.text.toString() == context.getString(ResourceIds.album_status_off) }
    }
}
