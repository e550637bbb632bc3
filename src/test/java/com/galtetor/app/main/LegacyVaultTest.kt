/*
 * Runs a signed-up legacy install end to end under Robolectric. It launches through the manifest's
 * LAUNCHER entry, unlocks, and opens albums from the home screen. It then views, exports,
 * safe-sends and renames files and albums, and imports from the gallery and the camera. Each test
 * instance builds a fresh SignedUpInstall and closes it afterwards. manifest reads the primary
 * manifest anew on each access. Navigation follows one pattern: click a view, take the next intent
 * the shadow recorded, and build the activity it names with open. store puts files into the main
 * album through ImportStorageFileTask, and DeviceMediaStore answers media queries from
 * DCIM/Camera.
 */
package com.galtetor.app.main

import android.app.Activity
import android.util.TypedValue
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.graphics.drawable.BitmapDrawable
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.media.gallery.GalleryActivity
import com.galtetor.app.media.mediaviewer.MediaViewerActivity
import com.galtetor.app.media.videoplayer.ExoPlayerActivity
import com.getkeepsafe.morpheus.R
import io.reactivex.Single
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import android.os.Environment
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import com.galtetor.app.imports.ImportActivity
import com.galtetor.app.camera.CameraActivity
import unnamed.getCaptureView
import unnamed.getFlashToggle
import unnamed.FileKind
import unnamed.AlbumKey
import unnamed.FolderType
import unnamed.ImportStorageFileTask
import unnamed.TaskStatus
import unnamed.ManifestId
import unnamed.ResourceIds
import unnamed.SignedUpInstall
import unnamed.ViewIds
import unnamed.exportButton
import unnamed.getFileRecordsInFolder
import unnamed.share_button
import unnamed.shareButton
import android.widget.TextView
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.galtetor.app.safesend.SafeSendActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import unnamed.recyclerView
import unnamed.waitFor
import unnamed.waitUntil
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.galtetor.app.media.albumsettings.AlbumSettingsActivity
import unnamed.DialogViews
import unnamed.name
import unnamed.nameContainer
import unnamed.toolbar

/** A signed-up legacy install, from the launcher through its home screen (MainActivity) to its albums and their files. */
@RunWith(RobolectricTestRunner::class)
class LegacyVaultTest {
    private val app = RuntimeEnvironment.getApplication()
    private val install = SignedUpInstall(app, legacy = true)
    /**
     * A getter, so each use fetches the primary manifest again with a blocking get and sees what
     * earlier steps changed.
     */
    private val manifest get() = App.session.mediaManifests().getManifestById(ManifestId.PRIMARY.id).blockingGet()

    @After
    fun stop() = install.close()

    /** Launches the LAUNCHER entry and returns the screen the front door opens. */
    private fun launch(): Activity {
        // Starts from the package's launch intent. targetActivity is set when the launcher entry
        // is an activity alias, and in that case the real class is built.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val info = app.packageManager.getActivityInfo(launch.component!!, 0)
        val door = Robolectric.buildActivity(Class.forName(info.targetActivity ?: info.name).asSubclass(Activity::class.java), launch).setup().get()
        var next: Intent? = null
        // Polls until the launched screen starts another. The intent is kept in a var that the
        // lambda sets.
        waitUntil { next = shadowOf(door).nextStartedActivity; next != null }
        return open(next!!)
    }

    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    /** The home screen, unlocked as the lock screen leaves it after the right PIN, once it lists the albums (its add menu imports into the main one). */
    private fun home(): MainActivity {
        // Forces the next screen to open unlocked. The wait then lasts until the albums list shows
        // the main album's title.
        PrivateActivity.requestForceUnlock()
        return (launch() as MainActivity).also { waitUntil { app.getString(FolderType.MAIN.title) in install.texts(it.findViewById(ViewIds.recyclerView)) } }
    }

    /** Clicks [view] and opens the screen it starts. */
    private fun clickOpens(from: Activity, view: View): Activity {
        view.performClick()
        var next: Intent? = null
        // The first started intent the clicked screen recorded is the one opened.
        waitUntil { next = shadowOf(from).nextStartedActivity; next != null }
        return open(next!!)
    }

    /** Stores a file in the main album as the app's legacy import task does. */
    private fun store(name: String, bytes: ByteArray) {
        // The cache file written here is the task's source.
        val file = File(app.cacheDir, name).apply { writeBytes(bytes) }
        val m = manifest
        val t = ImportStorageFileTask(ManifestId.PRIMARY.id, AlbumKey.MAIN.id, file, false)
        // execute has finished by the time it returns: the migration test reads COMPLETE right
        // after the call.
        t.execute(Single.just(m), null)
        System.err.println("STORE " + t.getStatus() + " " + System.identityHashCode(m) + " " + m.getFilesByLocation().blockingGet().mapValues { it.value.size })
    }

    @Test
    fun anImportWhileTheStorageMigrationWaitsForConsentKeepsTheSourceFile() {
        // A reinstalled account that has not yet agreed to the scoped-storage move.
        App.accountStore.accountManifests.manifestV2Single().blockingGet().getOwnAccountRecord().reinstallCount = 1
        assertTrue(App.session.createAccountStore().isEligibleForMigration())
        val bytes = install.jpeg()
        val file = File(app.cacheDir, "kept.jpg").apply { writeBytes(bytes) }
        val task = ImportStorageFileTask(ManifestId.PRIMARY.id, AlbumKey.MAIN.id, file, false)
        task.execute(Single.just(manifest), null)
        assertEquals(TaskStatus.COMPLETE, task.getStatus())
        // The task completes, yet the cache file keeps its original bytes.
        assertArrayEquals(bytes, file.readBytes())
    }

    @Test
    fun theLauncherOpensTheHomeScreenUnderTheLock() {
        // The app was left for another one (PrivateActivity.onStop), whatever an earlier screen of this process unlocked.
        App.initialized.set(true)
        val home = launch()
        assertTrue(home is MainActivity)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The lock appears as a dialog over MainActivity and is identified by its root view id.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.lockScreenRoot) != null)
    }

    @Test
    fun theHomeScreenTakesTheLightStylesTextColour() {
        // Dark mode is off: the light style goes over the app's manifest theme.
        val colour = TypedValue().also { home().theme.resolveAttribute(android.R.attr.textColorPrimary, it, true) }
        assertEquals(app.getColor(R.color.text_default), colour.data)
    }

    @Test
    fun theMainAlbumsGridListsItsFilesAndOpensTheViewerAndThePlayer() {
        val home = home()
        store("photo.jpg", install.jpeg())
        // 256 bytes counting 0 to 255, stored under an .mp4 name. toByte wraps 128 and above to
        // negative values.
        store("clip.mp4", ByteArray(256) { it.toByte() })
        val albums = home.findViewById<RecyclerView>(ViewIds.recyclerView)
        val gallery = clickOpens(home, install.row(albums, app.getString(FolderType.MAIN.title)).findViewById(R.id.listBackground))
        val grid = gallery.recyclerView
        // Two children once both stored files are listed.
        waitUntil { grid.childCount == 2 }
        val viewer = clickOpens(gallery, grid.getChildAt(0).findViewById(ViewIds.GALLERY_THUMBNAIL)) as MediaViewerActivity
        // One page a file: the photo's shows its picture, the video's its play button.
        waitUntil { viewer.viewPager.childCount == 2 }
        val pages = (0 until viewer.viewPager.childCount).map { viewer.viewPager.getChildAt(it) }
        assertEquals(2, pages.size)
        // single throws unless exactly one page hides its overlay icon, so the pages must split
        // into one photo and one video.
        val photo = pages.single { !it.findViewById<View>(ViewIds.overlayIcon).isShown }.findViewById<ImageView>(ViewIds.mediaView)
        waitUntil { photo.drawable is BitmapDrawable }
        val player = clickOpens(viewer, pages.single { it.findViewById<View>(ViewIds.overlayIcon).isShown }.findViewById(ViewIds.overlayIcon))
        assertTrue(player is ExoPlayerActivity)
    }

    /** A legacy album's photo (as large as the screen), opened from the legacy home, draws its own colour in the viewer. */
    @Test
    fun theViewerDrawsALegacyAlbumsPhoto() {
        // The host's legacy graphics (Canvas and BitmapFactory shadows) carry pixels only where nothing is scaled.
        install.importLegacy("Trip", app.resources.displayMetrics.let { install.jpeg(Color.RED, it.widthPixels, it.heightPixels) })
        val home = home()
        val gallery = clickOpens(home, install.row(home.findViewById(ViewIds.recyclerView), "Trip").findViewById(R.id.listBackground))
        waitUntil { gallery.recyclerView.childCount == 1 }
        val viewer = clickOpens(gallery, gallery.recyclerView.getChildAt(0).findViewById(ViewIds.GALLERY_THUMBNAIL)) as MediaViewerActivity
        // Waits for the page to be laid out with a non-zero width, because the bitmap below is
        // sized from the view.
        waitUntil { viewer.viewPager.childCount == 1 && viewer.viewPager.getChildAt(0).width > 0 }
        val photo = viewer.viewPager.getChildAt(0).findViewById<ImageView>(ViewIds.mediaView)
        val screen = Bitmap.createBitmap(photo.width, photo.height, Bitmap.Config.ARGB_8888)
        // On each poll, draws the ImageView into a bitmap of its size and checks the centre pixel.
        // A red component above 200 with blue below 50 counts as the red photo.
        waitUntil { photo.draw(Canvas(screen)); screen.getPixel(photo.width / 2, photo.height / 2).let { Color.red(it) > 200 && Color.blue(it) < 50 } }
    }

    @Test
    fun aFileIsExportedBackToTheDevice() {
        val home = home()
        val jpeg = install.jpeg()
        store("photo.jpg", jpeg)
        val gallery = clickOpens(home, install.row(home.findViewById(ViewIds.recyclerView), app.getString(FolderType.MAIN.title)).findViewById(R.id.listBackground))
        waitUntil { gallery.recyclerView.childCount == 1 }
        // The long click selects the file that the export button acts on.
        gallery.recyclerView.getChildAt(0).findViewById<View>(ViewIds.GALLERY_THUMBNAIL).performLongClick()
        // Gives the external storage root a StatFs entry with 100 total, free and available blocks
        // before the export runs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100)
        gallery.exportButton.performClick()
        // The export lands in DCIM/public. The wait ends when that folder holds exactly one file
        // larger than the source JPEG.
        val exported = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "public")
        waitUntil { install.runStartedServices(); exported.listFiles()?.singleOrNull()?.let { it.length() > jpeg.size } == true }
        // The export writes the record's EXIF orientation after the JPEG's start marker, then the picture as it came.
        val out = exported.listFiles()!!.single().readBytes()
        // Drops the source's first 2 bytes and compares them with the output's tail. For a
        // 1000-byte source, the output's last 998 bytes must equal source bytes 2 to 999.
        assertArrayEquals(jpeg.copyOfRange(2, jpeg.size), out.copyOfRange(out.size - jpeg.size + 2, out.size))
    }

    /** Safe send, offered in the main album's share sheet, uploads the two selected files and shows the link. */
    @Test
    fun safeSendUploadsTwoFilesAndShowsTheLink() {
        val home = home()
        store("one.jpg", install.jpeg())
        // Appending one zero byte makes the two stored files differ.
        store("two.jpg", install.jpeg() + 0)
        val gallery = clickOpens(home, install.row(home.findViewById(ViewIds.recyclerView), app.getString(FolderType.MAIN.title)).findViewById(R.id.listBackground))
        val grid = gallery.recyclerView
        waitUntil { grid.childCount == 2 }
        grid.getChildAt(0).findViewById<View>(ViewIds.GALLERY_THUMBNAIL).performLongClick()
        // The long click starts selecting with the first file, and the click that follows adds the
        // second, giving the two files sent below.
        grid.getChildAt(1).findViewById<View>(ViewIds.GALLERY_THUMBNAIL).performClick()
        gallery.shareButton.performClick()
        var item: View? = null
        // Finds the share sheet entry by its label text, polling until it is drawn.
        waitUntil { item = Screens.find(gallery.window.decorView) { it is TextView && it.text.toString() == app.getString(ResourceIds.action_name) }; item != null }
        // Climbs from the label to the first ancestor with a click listener, which is the entry's
        // clickable row.
        val send = clickOpens(gallery, generateSequence(item) { it.parent as? View }.first { it.hasOnClickListeners() }) as SafeSendActivity
        val ready = app.getString(ResourceIds.safe_send_link_ready_title)
        waitUntil { ready in install.texts(send.window.decorView) }
        send.share_button.performClick()
        // Drains the started intents and keeps the last one. Its EXTRA_INTENT carries the link
        // text in EXTRA_TEXT.
        val link = generateSequence { shadowOf(send).nextStartedActivity }.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The URL follows ": " in the shared text. Fetching it returns a listing, which must have
        // two non-blank lines for the two files.
        val listed = OkHttpClient().newCall(Request.Builder().url(link.substringAfter(": ")).build()).execute().body!!.string()
        assertEquals(2, listed.lines().count { it.isNotBlank() })
    }

    /** An album's legacy settings screen, opened from the album's toolbar, renames it: the home screen lists the new name. */
    @Test
    fun anAlbumIsRenamedFromItsSettings() {
        install.importLegacy("Trip")
        // Sets the PIN that the lock screen below accepts.
        install.setPin(install.pin)
        // The app, left earlier, opens under its lock (a calculator): the PIN opens it.
        App.initialized.set(true)
        val home = launch()
        // Waits for a showing dialog with an icon view. A long press on that icon brings up the
        // keys the PIN is tapped into.
        waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.icon) != null } == true }
        val lock = ShadowDialog.getLatestDialog()
        lock.findViewById<View>(R.id.icon).performLongClick()
        // Each character of the PIN is tapped as a key label.
        Screens.tap(lock.window!!.decorView, *install.pin.map { "$it" }.toTypedArray())
        waitUntil { !lock.isShowing }
        val albums = home.findViewById<RecyclerView>(ViewIds.recyclerView)
        val gallery = clickOpens(home, install.row(albums, "Trip").findViewById(R.id.listBackground))
        // Triggers the toolbar's settings item directly. The intent it starts opens
        // AlbumSettingsActivity.
        gallery.toolbar.menu.performIdentifierAction(ViewIds.settings, 0)
        val settings = open(shadowOf(gallery).nextStartedActivity) as AlbumSettingsActivity
        // The settings screen fills in the album's name after it opens.
        waitUntil { settings.name.text.toString() == "Trip" }
        settings.nameContainer.performClick()
        val rename = ShadowDialog.getLatestDialog() as AlertDialog
        // Types the new name into the dialog's input and confirms with the positive button.
        DialogViews.getDialogInputText(rename).setText("Holiday")
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { !rename.isShowing }
        // Looks up a row titled Holiday in the same albums list the home screen showed, as the
        // check that the rename reached it.
        install.row(albums, "Holiday")
    }

    @Test
    fun anImportFromTheDevicesGalleryStoresItsFilesInTheAlbum() {
        // Creates DCIM/Camera with two JPEGs that differ by a final byte. DeviceMediaStore lists
        // this folder.
        val camera = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").apply { mkdirs() }
        listOf("one.jpg", "two.jpg").forEachIndexed { i, name -> File(camera, name).writeBytes(install.jpeg() + i.toByte()) }
        // Registers DeviceMediaStore under the media store authority, so the import screen's
        // queries read that folder.
        Robolectric.setupContentProvider(DeviceMediaStore::class.java, MediaStore.AUTHORITY)
        val home = home()
        // The floating button opens its menu, whose gallery entry starts ImportActivity.
        home.findViewById<View>(ViewIds.fab).performClick()
        val import = clickOpens(home, home.findViewById(ViewIds.fabGallery)) as ImportActivity
        var album: View? = null
        // The bucket's label comes from the provider's BUCKET_DISPLAY_NAME, which is the folder's
        // name.
        waitUntil { album = Screens.find(import.window.decorView) { it is TextView && it.text.toString() == "Camera" }; album != null }
        generateSequence(album) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        var grid: RecyclerView? = null
        // Waits for a grid with two children, the bucket's two pictures. Both are then clicked to
        // select them.
        waitUntil { grid = Screens.find(import.window.decorView) { it is RecyclerView && it.childCount == 2 } as RecyclerView?; grid != null }
        (0 until 2).forEach { grid!!.getChildAt(it).performClick() }
        Screens.find(import.window.decorView) { it.id == ViewIds.import_button }!!.performClick()
        // Runs the started services on each poll until the main album's folder holds two file
        // records.
        waitUntil { install.runStartedServices(); manifest.getFileRecordsInFolder(AlbumKey.MAIN.id).size == 2 }
    }

    @Test
    fun theCameraStoresTwoShotsInTheAlbum() {
        val home = home()
        home.findViewById<View>(ViewIds.fab).performClick()
        val camera = clickOpens(home, home.findViewById(ViewIds.fabCamera)) as CameraActivity
        // The screen is set up for the opened camera: with one camera and no flash its toggle hides.
        waitUntil { !camera.getFlashToggle().isShown }
        repeat(2) { shot ->
            waitUntil { camera.getCaptureView().isEnabled }
            camera.getCaptureView().performClick()
            waitUntil { manifest.getFileRecordsInFolder(AlbumKey.MAIN.id).size == shot + 1 }
        }
        // Reads each record's original bytes through its first blob's mipmap. ImageIO decoding
        // them shows each one is a readable image.
        val stored = manifest.getFileRecordsInFolder(AlbumKey.MAIN.id).map { it.getFirstBlobRecord().getOrCreateMipmap().readBytes(FileKind.ORIGINAL) }
        assertTrue(stored.all { ImageIO.read(it.inputStream()) != null })
    }
}

/** The device's media store: the pictures of its camera folder. */
class DeviceMediaStore : ContentProvider() {
    override fun onCreate() = true
    /**
     * Builds the cursor from the caller's projection. Each file in DCIM/Camera, sorted by path,
     * becomes one row.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(projection).apply {
            // A URI without an images segment gets a cursor with no rows.
            if ("images" !in uri.pathSegments) return@apply
            val camera = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
            // listFiles()!! throws if the folder is missing, so the import test creates the folder
            // before the screen queries it.
            camera.listFiles()!!.sorted().forEachIndexed { i, file ->
                addRow(projection!!.map {
                    when (it) {
                        // _ID is the 1-based position after sorting: one.jpg gets 1 and two.jpg
                        // gets 2.
                        MediaStore.MediaColumns._ID -> i + 1L
                        MediaStore.MediaColumns.BUCKET_DISPLAY_NAME -> camera.name
                        MediaStore.MediaColumns.DATA -> file.absolutePath
                        MediaStore.MediaColumns.MIME_TYPE -> "image/jpeg"
                        // DATE_TAKEN is the file's modification time in milliseconds, and any
                        // column not handled here is filled with null.
                        MediaStore.MediaColumns.DATE_TAKEN -> file.lastModified()
                        else -> null
                    }
                })
            }
        }
    /**
     * getType answers null for every URI, and the write methods below change nothing.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
