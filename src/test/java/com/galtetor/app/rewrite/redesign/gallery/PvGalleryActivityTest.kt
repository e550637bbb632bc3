/*
 * Drives the redesign's album screen against an unlocked install holding one album with two
 * imported photos, red then blue, so blue is newer and shows first. Helpers find the grid, wait
 * for a thumbnail to be laid out, and open the album menu to tap a labelled row. Tests then follow
 * the dialog or screen that opens and wait until the views or the album repository reflect the
 * action. DeviceMediaStore, at the end, is registered by the export test as the media store, so
 * exported bytes land in the public Pictures folder and can be read back.
 */
package com.galtetor.app.rewrite.redesign.gallery

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.gallery.album.cover.PvAlbumCoverSettingsActivity
import com.galtetor.app.rewrite.redesign.gallery.move.PvMoveToAlbumActivity
import com.galtetor.app.rewrite.redesign.gallery.sorting.PvCustomFileOrderActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.galtetor.app.rewrite.redesign.paywall.PvPaywallActivity
import com.getkeepsafe.morpheus.R
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.DecoyMode
import unnamed.ImportSortOrder
import unnamed.MediaThumbnailView
import unnamed.SignedUpInstall
import unnamed.VaultType
import unnamed.waitFor
import unnamed.waitUntil

/** The redesign's album, opened from the home screen: its grid, album menu, viewer, share, export and move screens. */
@RunWith(RobolectricTestRunner::class)
class PvGalleryActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val vault = SignedUpInstall(context).apply { unlock() }
    /**
     * Created after the unlock above, since properties are initialised in order.
     */
    private val album = vault.albums.createAlbum("Trips", VaultType.REAL).blockingGet()
    /**
     * Red is imported before blue, so the grid shows blue at index 0 and red at index 1.
     */
    private val red = vault.import(album.id, "red.jpg", vault.jpeg(Color.RED))
    private val blue = vault.import(album.id, "blue.jpg", vault.jpeg(Color.BLUE))

    /**
     * Runs after all property initialisers, once the album and its photos exist.
     */
    init {
        // The share sheet lists the apps with their icons, which the host does not load.
        shadowOf(context.packageManager).setApplicationIcon(context.packageName, ColorDrawable(Color.WHITE))
    }

    @After
    fun stop() = vault.close()

    /**
     * Looked up again on each call, so it always reflects the current layout.
     */
    private fun grid(gallery: PvGalleryActivity) = gallery.findViewById<RecyclerView>(R.id.recycler_view)

    /** The grid's [index]th thumbnail, once the album's files have loaded into it. */
    private fun thumbnail(gallery: PvGalleryActivity, index: Int): MediaThumbnailView {
        // Waits for index + 1 laid-out children; for index 1 that means two thumbnails.
        waitUntil { grid(gallery).childCount > index }
        return grid(gallery).getChildAt(index) as MediaThumbnailView
    }

    /** Opens the album's menu and taps its row labelled [label]. */
    private fun albumMenu(gallery: PvGalleryActivity, label: String) {
        // This view opens the album's menu sheet; the row is then chosen by its visible label.
        gallery.findViewById<View>(R.id.image_view_3).performClick()
        vault.tapSheetRow(label)
    }

    @Test
    fun theGridShowsEachPhotosOwnThumbnail() {
        // Expects blue at index 0 and red at index 1, newest first.
        val gallery = vault.openAlbum("Trips")
        // The newest first.
        val colors = listOf(blue, red).indices.map { index ->
            var color = 0
            // The colour starts at 0 and is re-read on each check; a missing bitmap or a pixel of
            // 0 counts as not yet loaded.
            waitUntil { (thumbnail(gallery, index).imageView.drawable as? BitmapDrawable)?.bitmap?.let { color = it.getPixel(0, 0) } != null && color != 0 }
            color
        }
        // Loose thresholds allow for JPEG's lossy encoding: blue must be high with little red, and
        // the reverse for the next thumbnail.
        assertTrue(Color.blue(colors[0]) > 200 && Color.red(colors[0]) < 50)
        assertTrue(Color.red(colors[1]) > 200 && Color.blue(colors[1]) < 50)
    }

    @Test
    fun theAlbumMenuRenamesTheAlbum() {
        val gallery = vault.openAlbum("Trips")
        albumMenu(gallery, "Rename album")
        // The rename prompt is the latest dialog; its text field is found by type anywhere in its
        // views.
        val dialog = ShadowDialog.getLatestDialog()
        (Screens.find(dialog.window!!.decorView) { it is EditText } as EditText).setText("Beach")
        dialog.findViewById<View>(R.id.buttonPositive).performClick()
        // The title updates asynchronously once the new name is stored.
        waitUntil { gallery.findViewById<android.widget.TextView>(R.id.title_view).text.toString() == "Beach" }
    }

    @Test
    fun theAlbumMenuOpensTheCoverScreenWhoseCoversArePremium() {
        val gallery = vault.openAlbum("Trips")
        albumMenu(gallery, "Set album cover")
        // The menu row starts the cover screen; the !! fails the test if no intent was queued.
        val covers = Screens.open(PvAlbumCoverSettingsActivity::class.java, Screens.next(gallery)!!)
        val photos = covers.findViewById<RecyclerView>(R.id.mediaRecycler)
        // Both photos of the album are listed as cover choices.
        waitUntil { photos.childCount == 2 }
        // The next started screen must be the paywall or a subclass of it.
        fun offersThePlans() = assertTrue(PvPaywallActivity::class.java.isAssignableFrom(Class.forName(Screens.next(covers)!!.component!!.className)))
        // A tap starts the pick and a tap on a photo picks it as the cover: an unpaid account is offered the plans.
        photos.getChildAt(1).performClick()
        // The same row is tapped twice: the first tap starts the pick and the second picks the
        // photo.
        photos.getChildAt(1).performClick()
        offersThePlans()
        // Back to the album's latest file as its cover: likewise.
        covers.findViewById<View>(R.id.clearContainer).performClick()
        // Clearing the cover also starts the paywall for this account.
        offersThePlans()
    }

    @Test
    fun theAlbumMenuPutsTheAlbumInItsCustomOrder() {
        val gallery = vault.openAlbum("Trips")
        albumMenu(gallery, "Custom order")
        val order = Screens.open(PvCustomFileOrderActivity::class.java, Screens.next(gallery)!!)
        // Both files are listed before saving, so the saved order covers the whole album.
        waitUntil { order.findViewById<RecyclerView>(R.id.recycler).childCount == 2 }
        order.findViewById<View>(R.id.saveButton).performClick()
        waitUntil { order.isFinishing }
        // The album's stored sort mode switches to custom order once the save is written.
        waitUntil { vault.albums.getAlbum(album.id).blockingGet().sortOrder == ImportSortOrder.BY_CUSTOM_FILE_ORDER }
    }

    @Test
    fun theAlbumMenuDeletesTheAlbumAndMovesItsFilesToTheTrash() {
        val gallery = vault.openAlbum("Trips")
        albumMenu(gallery, "Delete album")
        // button1 is the positive button of the platform alert dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        waitUntil { gallery.isFinishing }
        // The album leaves the list of real albums, and both of its files are then counted in the
        // trash below.
        waitUntil { vault.albums.observeAlbums(VaultType.REAL).blockingFirst().none { it.id == album.id } }
        waitUntil { vault.albums.observeFileCount(DecoyMode.REAL).blockingFirst() == 2 }
    }

    @Test
    fun aPhotoMadeAFavouriteIsRedrawnInItsPlace() {
        val gallery = vault.openAlbum("Trips")
        // The long press starts selection on the newest photo, before any updates are recorded.
        thumbnail(gallery, 0).performLongClick()
        val updates = mutableListOf<String>()
        // Registered after the long press, so only changes caused by the favourite tap are
        // recorded.
        grid(gallery).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { updates += "changed $positionStart" }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { updates += "inserted $positionStart" }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { updates += "removed $positionStart" }
        })
        gallery.findViewById<View>(R.id.image_view_8).performClick()
        waitUntil { updates.isNotEmpty() }
        // A check that never passes turns this into a fixed wait, catching updates that arrive
        // late.
        waitFor(1) { false }
        // Repeats collapse to one entry; a single change at position 0 means the thumbnail was
        // redrawn in place, not removed and reinserted.
        assertEquals(listOf("changed 0"), updates.distinct())
    }

    @Test
    fun theViewerOpensOnAPhotoAndPagesToTheNext() {
        val gallery = vault.openAlbum("Trips")
        thumbnail(gallery, 0).performClick()
        val pager = gallery.findViewById<ViewPager2>(R.id.view_pager)
        // The transition runs as the screen is drawn.
        waitUntil { vault.draw(gallery); pager.visibility == View.VISIBLE && gallery.findViewById<View>(R.id.frame_layout_2).alpha == 1f }
        assertEquals(0, pager.currentItem)
        // Page 1 is red, the older photo.
        pager.currentItem = 1
        // The info button is tapped on each check until its dialog shows, since the tap can come
        // before the page is ready.
        waitUntil { gallery.findViewById<View>(R.id.image_view_9).let { it.performClick(); ShadowDialog.getLatestDialog()?.isShowing == true } }
        assertTrue("red.jpg" in vault.texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    @Test
    fun aFileArrivingInTheAlbumLeavesTheViewerOpenOnItsPage() {
        val gallery = vault.openAlbum("Trips")
        // Index 1 is the red photo, so its page should stay open after the album reloads.
        thumbnail(gallery, 1).performClick()
        val viewer = gallery.findViewById<View>(R.id.frame_layout_2)
        waitUntil { vault.draw(gallery); gallery.findViewById<View>(R.id.view_pager).visibility == View.VISIBLE && viewer.alpha == 1f }
        // The album reloads with the new file; a fade of the viewer would end within a second.
        vault.import(album.id, "green.jpg", vault.jpeg(Color.GREEN))
        // Three children mean the grid has reloaded with the new file.
        waitUntil { grid(gallery).childCount == 3 }
        waitFor(1) { false }
        // Still shown and fully opaque after a second, so no fade-out started.
        assertTrue(viewer.isShown && viewer.alpha == 1f)
        gallery.findViewById<View>(R.id.image_view_9).performClick()
        // The viewer still describes the red photo, not the page the new file would take.
        assertTrue("red.jpg" in vault.texts(ShadowDialog.getLatestDialog().window!!.decorView))
    }

    @Test
    fun theViewerPagesFromAPhotoToAVideoWhosePlayStartsTheClip() {
        // With the clip and green added after red and blue, the album holds four files.
        val clip = vault.importVideo(album.id, preview = true)
        vault.import(album.id, "green.jpg", vault.jpeg(Color.GREEN))
        val gallery = vault.openAlbum("Trips")
        waitUntil { grid(gallery).childCount == 4 }
        // The newest first: green, then the clip.
        thumbnail(gallery, 0).performClick()
        val pager = gallery.findViewById<ViewPager2>(R.id.view_pager)
        // ViewPager2 keeps its pages in an inner RecyclerView, its first child.
        val pages = pager.getChildAt(0) as RecyclerView
        // A swipe comes once the pager, shown as the transition ends, has laid out its page.
        waitUntil { vault.draw(gallery); gallery.findViewById<View>(R.id.frame_layout_2).alpha == 1f && pages.childCount > 0 }
        pager.currentItem = 1
        // Returns null while the pager is still scrolling, so checks only see the settled clip
        // page.
        fun clipPage() = pages.findViewHolderForAdapterPosition(1)?.itemView?.takeIf { pager.scrollState == ViewPager2.SCROLL_STATE_IDLE }
        waitUntil { vault.draw(gallery); clipPage()?.findViewById<View>(R.id.buttonPlay)?.isShown == true }
        // The player and the preview take the page's width, the play button is off the left edge.
        val page = clipPage()!!
        // Both widths are compared to the page's own width, so the check does not depend on screen
        // size.
        assertEquals(page.width, page.findViewById<View>(R.id.videoPlayer).width)
        assertEquals(page.width, page.findViewById<View>(R.id.image).width)
        assertTrue(page.findViewById<View>(R.id.buttonPlay).left > 0)
        clipPage()!!.findViewById<View>(R.id.buttonPlay).performClick()
        // The player is read after the tap, from the clip page's player view.
        val player = clipPage()!!.findViewById<PlayerView>(R.id.videoPlayer).player!!
        // The player should play the clip's URI as the download manager gives it.
        assertEquals(App.settings.mediaDownloadManager.getMediaUri(clip), player.currentMediaItem!!.localConfiguration!!.uri)
        assertTrue(player.playWhenReady)
    }

    @Test
    fun theViewerShowsAPdf() {
        // Minimal PDF bytes with one page of 300 by 100 points, enough for the viewer to render.
        vault.import(album.id, "notes.pdf", "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 300 100] >> endobj\n%%EOF".toByteArray())
        val gallery = vault.openAlbum("Trips")
        // Three children: the PDF joins the two photos and shows first as the newest.
        waitUntil { grid(gallery).childCount == 3 }
        thumbnail(gallery, 0).performClick()
        // The page gets the height the viewer's bars leave it, as the screen is drawn.
        waitUntil { vault.draw(gallery); gallery.findViewById<View>(R.id.mediaViewerPdfView)?.let { it.visibility == View.VISIBLE && it.height > 0 } == true }
    }

    @Test
    fun twoPhotosAreSharedToAnAppThroughTheFileProvider() {
        // An activity registered in the package manager so the share sheet lists an app labelled
        // Chat.
        val chat = ComponentName("com.example.chat", "com.example.chat.ShareActivity")
        shadowOf(context.packageManager).addActivityIfNotPresent(chat).nonLocalizedLabel = "Chat"
        shadowOf(context.packageManager).setApplicationIcon(chat.packageName, ColorDrawable(Color.WHITE))
        // The filter accepts several images at once, which a two-photo share sends.
        shadowOf(context.packageManager).addIntentFilterForActivity(chat, IntentFilter(Intent.ACTION_SEND_MULTIPLE, "image/*"))
        val gallery = vault.openAlbum("Trips")
        // A long press selects the newest photo and a tap adds the second, so two files are
        // shared.
        thumbnail(gallery, 0).performLongClick()
        thumbnail(gallery, 1).performClick()
        // This view opens the share sheet for the selection.
        gallery.findViewById<View>(R.id.image_view_5).performClick()
        vault.tapSheetRow("Chat")

        val shared = Screens.next(gallery)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, shared.action)
        // The intent is sent straight to the chosen app's package, not through a chooser.
        assertEquals(chat.packageName, shared.`package`)
        // The app's FileProvider serves each decrypted copy by name and size.
        val photos = shared.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { uri ->
            assertEquals("com.getkeepsafe.morpheus.FileProvider", uri.authority)
            // Each URI is queried with no projection; a positive size shows a real copy is served,
            // and its display name is returned.
            context.contentResolver.query(uri, null, null, null, null)!!.use {
                it.moveToFirst()
                assertTrue(it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)) > 0)
                it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
            }
        }
        // Compared as sets, since the share order is not checked.
        assertEquals(setOf("red.jpg", "blue.jpg"), photos.toSet())
    }

    @Test
    fun theViewersLimitedTimeShareCopiesTheLink() {
        val gallery = vault.openAlbum("Trips")
        thumbnail(gallery, 0).performClick()
        waitUntil { vault.draw(gallery); gallery.findViewById<View>(R.id.frame_layout_2).alpha == 1f }
        // Opens the viewer's share sheet, from which the timed share row is chosen.
        gallery.findViewById<View>(R.id.image_view_14).performClick()
        vault.tapSheetRow(context.getString(R.string.gallery_share_timer))
        var copy: View? = null
        // The copy label is searched in the latest dialog on each check, since the sheet fills in
        // asynchronously.
        waitUntil { copy = ShadowDialog.getLatestDialog()?.window?.decorView?.let { sheet ->
            Screens.find(sheet) { it is TextView && it.text.toString() == context.getString(R.string.copy_link) } }; copy != null }
        // The label itself may not be clickable, so this climbs its parents to the first view with
        // a click listener.
        generateSequence(copy) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        waitUntil { clipboard.hasPrimaryClip() }
        // The copied link contains the /safesend/ path.
        assertTrue("/safesend/" in clipboard.primaryClip!!.getItemAt(0).text)
        // The gallery confirms the copy.
        waitUntil { context.getString(R.string.link_copied) in vault.texts(gallery.window.decorView) }
    }

    @Test
    fun aPhotoIsExportedToTheDevicesStorage() {
        // Registers the provider below under the media store authority, so the export writes
        // through it.
        Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
        val gallery = vault.openAlbum("Trips")
        // Index 1 is red, so the exported file should be red.jpg.
        thumbnail(gallery, 1).performLongClick()
        gallery.findViewById<View>(R.id.image_view_5).performClick()
        vault.tapSheetRow("Export")
        // The export is confirmed with the alert's positive button.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        // The same path DeviceMediaStore builds for a row named red.jpg.
        val exported = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "red.jpg")
        // Started services run on each check, and the wait ends once the file holds bytes.
        waitUntil { vault.runStartedServices(); exported.length() > 0 }
        // The first pixel decodes as strongly red, so the photo's own bytes were written.
        assertTrue(Color.red(BitmapFactory.decodeFile(exported.path).getPixel(0, 0)) > 200)
    }

    @Test
    fun theMoveScreenCreatesAnAlbumAndRefusesATakenName() {
        val gallery = vault.openAlbum("Trips")
        thumbnail(gallery, 0).performLongClick()
        // This view starts the move screen for the selected photo.
        gallery.findViewById<View>(R.id.image_view_6).performClick()
        val move = Screens.open(PvMoveToAlbumActivity::class.java, Screens.next(gallery)!!)
        // Each call opens the new-album prompt from the move screen's menu, types the name and
        // confirms; the dialog is returned so the caller can inspect it.
        fun addAlbum(name: String): android.app.Dialog {
            shadowOf(move).clickMenuItem(R.id.move_new_album)
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            (Screens.find(dialog.window!!.decorView) { it is EditText } as EditText).setText(name)
            dialog.findViewById<View>(R.id.buttonPositive).performClick()
            return dialog
        }
        addAlbum("Beach")
        // The new album appears in the move screen's list once it is created.
        waitUntil { "Beach" in vault.texts(move.findViewById(R.id.recycler)) }
        val again = addAlbum("Beach")
        // The second, same-named attempt sets an error on the field instead of closing.
        waitUntil { (Screens.find(again.window!!.decorView) { it is TextInputLayout } as TextInputLayout).error != null }
        assertTrue(again.isShowing)
        // Only one album named Beach exists, so the duplicate was refused.
        assertEquals(1, vault.albums.observeAlbums(VaultType.REAL).blockingFirst().count { it.name == "Beach" })
    }
}

/** The device's media store, which the host leaves out: rows by display name, each file in the shared Pictures folder. */
class DeviceMediaStore : ContentProvider() {
    /**
     * A row's id is its index in this list; names may repeat, and each insert gets a new id.
     */
    private val names = mutableListOf<String>()

    /**
     * The URI's last segment is parsed as an index into names; anything else fails to parse or is
     * out of range.
     */
    private fun file(uri: Uri) = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), names[uri.lastPathSegment!!.toInt()])

    override fun onCreate() = true
    /**
     * Ignores the projection and the selection text: it returns the id of each row whose name
     * equals the first selection argument, and none when there are no arguments.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(MediaStore.MediaColumns._ID)).apply { names.indices.filter { names[it] == args?.firstOrNull() }.forEach { addRow(arrayOf(it)) } }
    /**
     * Appends the display name and returns the base URI plus the new index: the first insert ends
     * in /0, the second in /1.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        names += values!!.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
        // Creates the Pictures folder so the file can be opened next.
        return Uri.withAppendedPath(uri, "${names.size - 1}").also { file(it).parentFile!!.mkdirs() }
    }
    /**
     * MODE_CREATE is added to the requested mode, so the first write creates the file.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode) or ParcelFileDescriptor.MODE_CREATE)
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    /**
     * Reports one updated row without storing anything.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 1
}
