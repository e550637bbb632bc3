/*
 * Exercises legacy shared vaults through real activities under Robolectric. Each step clicks a
 * view, then next polls for the intent that click started and builds that activity, so a test
 * walks the same chain of screens a user would. Every test starts at the launcher's front door and
 * follows it to the home, through openHome or the same lookup inline. The helper twoVaults makes
 * two vaults, with a second account signed up on the install's servers joining the first through
 * its invite code via SharedVaultApi rather than the UI. The reminder and list tests build on it.
 */
package com.galtetor.app.sharing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.media.gallery.GalleryActivity
import com.galtetor.app.sharing.settings.VaultSettingsActivity
import com.galtetor.core.endpoints.sharing.SharedVaultApi
import com.getkeepsafe.morpheus.R
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import android.preference.PreferenceManager
import java.util.concurrent.TimeUnit
import io.reactivex.Single
import java.io.File
import unnamed.AlbumKey
import unnamed.AlbumPreviewHolder
import unnamed.EntryAdapter
import unnamed.ImportStorageFileTask
import unnamed.MediaComments
import unnamed.SharedVaultUser
import unnamed.SharingPrefs
import unnamed.SignedUpInstall
import unnamed.ViewIds
import unnamed.recyclerView
import unnamed.shareButton
import unnamed.toolbar
import unnamed.waitFor
import unnamed.waitUntil

/** A legacy shared vault made from the home screen: named, created, its invite code taken by a second account, its members listed. */
@RunWith(RobolectricTestRunner::class)
class SharedVaultTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The external dir is added before the install is created, so the install is made with shared
     * storage present. The stop method closes the install after each test.
     */
    private val install = run {
        ShadowEnvironment.addExternalDir("sdcard") // the legacy vault lives in shared storage
        SignedUpInstall(app, legacy = true, email = "joe@example.com").apply { unlock() }
    }

    @After
    fun stop() = install.close()

    /**
     * Builds and sets up the next activity and returns it, dropping its controller.
     */
    private fun next(from: Activity): Activity = nextController(from).get()

    private fun nextController(from: Activity): ActivityController<out Activity> {
        var intent: Intent? = null
        // Reading nextStartedActivity consumes the intent, so the loop keeps the first non-null
        // intent, polling until a click has started something.
        waitUntil { intent = shadowOf(from).nextStartedActivity; intent != null }
        // The class is loaded from the intent's component name, so any activity the app starts can
        // be followed. Calling setup takes it through create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java), intent).setup()
    }

    /** Opens the app from its launcher entry, unlocked: the front door hands on to the home. */
    private fun openHome(): ActivityController<out Activity> {
        // Requested before the door activity is built, so the door's setup already sees the
        // request.
        PrivateActivity.requestForceUnlock()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher entry may be an activity-alias. Its targetActivity then names the real
        // class; otherwise the entry's own name is used.
        val door = app.packageManager.getActivityInfo(launch.component!!, 0).let { it.targetActivity ?: it.name }
        // The door's controller is discarded, and the returned controller is the activity the door
        // started.
        return nextController(Robolectric.buildActivity(Class.forName(door).asSubclass(Activity::class.java), launch).setup().get())
    }

    /** Makes the vaults Family (which Ann joins) and Friends from the home's shared tab, then comes back to the home. */
    private fun twoVaults(): ActivityController<out Activity> {
        val controller = openHome()
        val home = controller.get()
        // Tab index 1 is the shared tab.
        home.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        for (vault in listOf("Family", "Friends")) {
            // The create button is awaited again on each pass, because the loop returns to the
            // same home after each vault.
            waitUntil { home.findViewById<View>(ViewIds.fabCreateVault) != null }
            home.findViewById<View>(ViewIds.fabCreateVault).performClick()
            var create = next(home)
            // Only the first vault goes through the extra name screen, so Family fills in the
            // user's name before the vault's.
            if (vault == "Family") {
                create.findViewById<EditText>(ViewIds.inputField).setText("Joe")
                create.findViewById<View>(ViewIds.createButton).performClick()
                create = next(create)
            }
            create.findViewById<EditText>(ViewIds.inputField).setText(vault)
            create.findViewById<View>(ViewIds.createButton).performClick()
            val gallery = next(create) as GalleryActivity
            if (vault == "Family") {
                // Only Family is shared. Once its invite code has loaded, a freshly signed-up
                // account joins with it, using the first element of signUp's result as the API
                // client's credentials.
                gallery.findViewById<Toolbar>(ViewIds.toolbar).menu.performIdentifierAction(ViewIds.invite, 0)
                val invite = next(gallery)
                val code = invite.findViewById<TextView>(ViewIds.code)
                waitUntil { code.text.isNotBlank() }
                SharedVaultApi(App.httpClient, install.servers.signUp(app, "ann@example.com").first).joinVault(code.text.toString()).blockingGet()
                invite.findViewById<View>(ViewIds.close).performClick()
            }
        }
        // Cycles the home through pause, stop, restart and resume so it is back in front after the
        // screens stacked on it. The wait then holds until SharingPrefs lists both vaults.
        controller.pause().stop().restart().resume()
        waitUntil { SharingPrefs.getAvailableVaults(app).size == 2 }
        return controller
    }

    @Test
    fun aVaultIsCreatedUnderTheUsersNameInvitedToAndListsItsOwner() {
        // This test walks the first vault's screens one by one and checks each, where twoVaults
        // only passes through them.
        val home = openHome().get()
        home.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        waitUntil { home.findViewById<View>(ViewIds.fabCreateVault) != null }
        home.findViewById<View>(ViewIds.fabCreateVault).performClick()

        // The first vault asks the user's name once, then the vault's.
        val name = next(home)
        name.findViewById<EditText>(ViewIds.inputField).setText("Joe")
        name.findViewById<View>(ViewIds.createButton).performClick()
        val create = next(name)
        create.findViewById<EditText>(ViewIds.inputField).setText("Family")
        create.findViewById<View>(ViewIds.createButton).performClick()
        val gallery = next(create) as GalleryActivity
        // It opens on its main album, whose grid the invite row heads: a comment on a photo redraws the photo's row.
        val grid = gallery.recyclerView
        // One item before any photo and two after the import, so the photo sits at position 1 and
        // the first item at 0.
        waitUntil { grid.adapter!!.itemCount == 1 }
        // Writes the install's JPEG bytes to the app cache, then imports that file into the
        // vault's main album against the manifest just loaded.
        val photo = File(app.cacheDir, "photo.jpg").apply { writeBytes(install.jpeg()) }
        val manifest = App.session.mediaManifests().getManifestById(gallery.manifestId).blockingGet()
        ImportStorageFileTask(gallery.manifestId, AlbumKey.MAIN.id, photo, false).execute(Single.just(manifest), null)
        waitUntil { grid.adapter!!.itemCount == 2 }
        // Collects only the start positions of range-changed notices; inserts and full refreshes
        // are not recorded.
        val redrawn = mutableListOf<Int>()
        grid.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { redrawn += positionStart }
        })
        MediaComments(gallery.manifestId, AlbumKey.MAIN.id).addComment(gallery.getData().single(), "Nice")
        waitUntil { redrawn.isNotEmpty() }
        // The set must be exactly one element, 1: every change notice hit the photo's row and none
        // hit position 0.
        assertEquals(setOf(1), redrawn.toSet())
        val menu = gallery.findViewById<Toolbar>(ViewIds.toolbar).menu

        menu.performIdentifierAction(ViewIds.invite, 0)
        val invite = next(gallery)
        val code = invite.findViewById<TextView>(ViewIds.code)
        waitUntil { code.text.isNotBlank() }
        val ann = SharedVaultApi(App.httpClient, install.servers.signUp(app, "ann@example.com").first)
        // The call joinVault answers with the vault it joined. That must be the gallery's manifest
        // id, which shows the displayed code names this vault.
        assertEquals(gallery.manifestId, ann.joinVault(code.text.toString()).blockingGet().vault)
        invite.findViewById<View>(ViewIds.close).performClick()

        menu.performIdentifierAction(ViewIds.settings, 0)
        val settings = next(gallery) as VaultSettingsActivity
        val members = settings.findViewById<RecyclerView>(ViewIds.recycler_view)
        waitUntil { members.adapter!!.itemCount == 1 }
        // The list is measured and laid out at 1080 by 1920 so its rows exist as children before
        // their texts are read.
        members.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        members.layout(0, 0, 1080, 1920)
        // The single row shows the user's name followed by the owner label, in that order.
        assertEquals(listOf("Joe", app.getString(R.string.vaultOwnershipOwner)), install.texts(members))
        assertTrue(install.texts(settings.window.decorView).containsAll(listOf("Family", app.getString(R.string.vaultOwnershipOwner))))
        // The owner alone may leave the vault; once another member's record lands, the owner can't.
        assertTrue(settings.toolbar.menu.findItem(ViewIds.leaveVault).isVisible)
        val vault = App.session.mediaManifests().getManifestById(gallery.manifestId).blockingGet()
        // Leave is visible while the owner is the only member. The member record is then saved
        // under the vault's lock inside a change set, and endChangeSet sits in finally so a failed
        // save still closes the set.
        synchronized(vault.lock()) {
            vault.beginChangeSet(true, 10025)
            try { vault.saveRecord(SharedVaultUser().apply { id = "ann"; username = "Ann" }) } finally { vault.endChangeSet(null) }
        }
        // The settings are opened a second time, so the leave item is worked out for the
        // two-member vault.
        menu.performIdentifierAction(ViewIds.settings, 0)
        val again = next(gallery) as VaultSettingsActivity
        waitUntil { again.findViewById<RecyclerView>(ViewIds.recycler_view).adapter!!.itemCount == 2 }
        assertFalse(again.toolbar.menu.findItem(ViewIds.leaveVault).isVisible)
    }

    /** The first vault, made from an album's share sheet (the user's name asked first), hands the shared photo back to the gallery. */
    @Test
    fun aFirstVaultMadeFromTheShareSheetReturnsTheSharedPhoto() {
        // Makes a legacy album before the app opens. The gallery below waits for exactly one child
        // in it.
        install.importLegacy("Trip")
        PrivateActivity.requestForceUnlock()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val door = app.packageManager.getActivityInfo(launch.component!!, 0).let { it.targetActivity ?: it.name }
        // Same launcher lookup as openHome, but only the home activity is kept.
        val home = next(Robolectric.buildActivity(Class.forName(door).asSubclass(Activity::class.java), launch).setup().get())
        // The album's row is found by its title and opened through its background view.
        install.row(home.findViewById(ViewIds.recyclerView), "Trip").findViewById<View>(R.id.listBackground).performClick()
        val gallery = next(home) as GalleryActivity
        waitUntil { gallery.recyclerView.childCount == 1 }
        // A long press selects the photo, so the share button acts on it.
        gallery.recyclerView.getChildAt(0).findViewById<View>(ViewIds.GALLERY_THUMBNAIL).performLongClick()
        gallery.shareButton.performClick()
        val vaults = gallery.findViewById<RecyclerView>(ViewIds.shared_album_recycler_view)
        waitUntil { vaults.childCount == 1 }
        // Waits for the one row the share sheet shows while no vault exists, then clicks that
        // row's button.
        vaults.getChildAt(0).findViewById<View>(ViewIds.button).performClick()

        val name = next(gallery)
        name.findViewById<EditText>(ViewIds.inputField).setText("Joe")
        name.findViewById<View>(ViewIds.createButton).performClick()
        // The vault's screen answers the gallery in the name screen's place.
        waitUntil { shadowOf(name).peekNextStartedActivity() != null }
        // With FLAG_ACTIVITY_FORWARD_RESULT, the vault screen started next delivers its result to
        // the gallery that started the name screen.
        assertTrue(shadowOf(name).peekNextStartedActivity().flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT != 0)
        val create = next(name)
        create.findViewById<EditText>(ViewIds.inputField).setText("Family")
        create.findViewById<View>(ViewIds.createButton).performClick()
        // The create screen finishes itself once the vault exists. Its result is then read from
        // its shadow.
        waitUntil { create.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        // The result must list exactly the id of the gallery's only photo.
        assertEquals(listOf(gallery.getData().single().id), shadowOf(create).resultIntent.getStringArrayExtra("RESULT_MEDIA_IDS")!!.toList())
    }

    /** A week after the sixth visit to the shared tab, a user whose vault another member shares gets no invite reminder. */
    @Test
    fun theInviteReminderIsNotShownWhenAVaultHasAnotherMember() {
        // Starts from two vaults, one of which also has the second account as a member.
        val home = twoVaults()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // A count of 6 and a last view eight days back put the next visit more than a week after
        // the sixth.
        prefs.edit().putInt("SHARE_TAB_VIEW_COUNT", 6)
            .putLong("SHARE_TAB_VIEW_TIME", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)).commit()
        // Pausing and resuming the home counts as one more shared-tab view, which the wait
        // confirms by the count going from 6 to 7.
        home.pause().resume()
        waitUntil { prefs.getInt("SHARE_TAB_VIEW_COUNT", 0) == 7 }
        val reminder = app.getString(R.string.vault_invite_title)
        // Gives waitFor(5) for any showing dialog to contain the reminder title. False means none
        // did.
        assertFalse(waitFor(5) { ShadowDialog.getShownDialogs().any { it.isShowing && reminder in install.texts(it.window!!.decorView) } })
    }

    /** The shared tab lists each vault once, and each row is found in its list (the list's selection and redraws look rows up by equality). */
    @Test
    fun theSharedTabListsEachVaultAsItsOwnRow() {
        val home = twoVaults().get()
        // Collects, depth first, every RecyclerView under a view, including the view itself.
        fun lists(view: View): List<RecyclerView> = listOfNotNull(view as? RecyclerView) +
            ((view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { lists(group.getChildAt(it)) } } ?: emptyList())
        var items: List<Any> = emptyList()
        // Takes whichever RecyclerView's entry list holds exactly two preview rows, since the
        // tab's list is not looked up by id.
        waitUntil {
            items = lists(home.window.decorView).mapNotNull { (it.adapter as? EntryAdapter<*>)?.items }
                .firstOrNull { list -> list.count { it is AlbumPreviewHolder } == 2 } ?: emptyList()
            items.isNotEmpty()
        }
        val rows = items.filterIsInstance<AlbumPreviewHolder>()
        assertEquals(setOf("Family", "Friends"), rows.map { it.model.title }.toSet())
        // For each row, the equality lookup indexOf must land where the identity lookup does. If
        // two rows compared equal, the second would report the first's index.
        rows.forEach { row -> assertEquals(items.indexOfFirst { it === row }, items.indexOf(row)) }
    }
}
