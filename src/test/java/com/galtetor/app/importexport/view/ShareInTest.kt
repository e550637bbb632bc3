/*
 * Exercises the share target on an onboarded redesign install that LocalServers serves. Two JPEGs
 * shared together are placed in a picked album. A shared PDF gets a thumbnail without a cached
 * copy left open. A VIEW intent with extras but no stream is parsed as one import. GalleryProvider
 * serves files from the app's own filesDir under the com.example.gallery authority. waitFragment
 * polls the import activity until a fragment of the requested type has a view.
 */
package com.galtetor.app.importexport.view

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.TextView
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import java.io.File
import java.nio.file.Files
import android.graphics.drawable.BitmapDrawable
import java.io.ByteArrayOutputStream
import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import unnamed.LocalServers
import unnamed.VaultType
import unnamed.ImportProgressFragment
import unnamed.VaultAlbumsFragment
import unnamed.R
import unnamed.ShareManager
import unnamed.grantPermissions
import unnamed.runStartedServices
import unnamed.waitUntil

/** Another app shares two pictures into a redesign install: the share screen puts them in an album of the install's own vault. */
@RunWith(RobolectricTestRunner::class)
class ShareInTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun twoSharedPicturesArePutInAnAlbumOfTheInstallsOwnVault() = LocalServers(app).use {
        grantPermissions(storage = true)
        Screens.onboard("share@example.com", "1234")
        // The album is created in the real vault before the share, so the picker below can list
        // it.
        val trips = App.settings.albumRepository.createAlbum("Trips", VaultType.REAL).blockingGet()
        // Encodes an 8×8 bitmap as JPEG at quality 90. Each file then gets one extra byte, 0 for
        // one.jpg and 1 for two.jpg, so the two files differ in content.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        listOf("one.jpg", "two.jpg").forEachIndexed { i, name -> File(app.filesDir, name).writeBytes(jpeg + i.toByte()) }
        // Registers the provider under the authority that the shared URIs use, so the activity's
        // reads resolve to files in filesDir.
        Robolectric.setupContentProvider(GalleryProvider::class.java, "com.example.gallery")
        val share = Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
            arrayListOf(Uri.parse("content://com.example.gallery/one.jpg"), Uri.parse("content://com.example.gallery/two.jpg")))
        val activity = Robolectric.buildActivity(ImportContentUriProcessingActivity::class.java, share).setup().get()
        val progress = waitFragment(activity, ImportProgressFragment::class.java)
        // Tapping the album label opens a PIN dialog. The digits tapped below are the PIN set by
        // onboard.
        progress.requireView().findViewById<View>(R.id.textAlbum).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        Screens.tap(ShadowDialog.getLatestDialog().window!!.decorView, "1", "2", "3", "4")
        val picker = waitFragment(activity, VaultAlbumsFragment::class.java)
        // The album picker lists the albums of the install's own (redesign) vault; the picked one gets both pictures.
        var row: View? = null
        // Polls until the picker shows a TextView reading Trips. row is a var that the lambda
        // assigns, so the view found on the last poll is kept.
        waitUntil { row = Screens.find(picker.requireView()) { it is TextView && it.text.toString() == "Trips" }; row != null }
        // Walks up from the label, starting at the label itself, and clicks the albumCover view
        // found under the nearest ancestor that has one.
        generateSequence(row) { it.parent as? View }.firstNotNullOf { it.findViewById<View>(R.id.albumCover) }.performClick()
        // Picking the album brings the progress fragment back, and its add button is pressed only
        // once its view is attached again.
        waitUntil { progress.view?.isAttachedToWindow == true }
        progress.viewBinding.buttonAddToVault.performClick()
        // Runs the services the import started on each poll. The wait stops once exactly two files
        // in the repository carry the Trips album's id.
        waitUntil { runStartedServices(); App.settings.albumRepository.observeAllFiles().blockingFirst().count { it.albumId == trips.id } == 2 }
    }

    @Test
    fun aSharedPdfsThumbnailLeavesNoFileOpen() = LocalServers(app).use {
        grantPermissions(storage = true)
        Screens.onboard("share@example.com", "1234")
        // A minimal one-page PDF written as text bytes. The provider types any name ending in .pdf
        // as application/pdf.
        File(app.filesDir, "one.pdf").writeBytes("%PDF-1.4\n1 0 obj <</Type /Page /MediaBox [0 0 612 792]>> endobj\n%%EOF\n".toByteArray())
        Robolectric.setupContentProvider(GalleryProvider::class.java, "com.example.gallery")
        val share = Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.gallery/one.pdf"))
        val activity = Robolectric.buildActivity(ImportContentUriProcessingActivity::class.java, share).setup().get()
        val progress = waitFragment(activity, ImportProgressFragment::class.java)
        // The thumbnail counts as drawn once the ImageView holds a BitmapDrawable.
        waitUntil { progress.viewBinding.thumbnail.drawable is BitmapDrawable }
        // The page is drawn from a copy of the PDF in the cache; no file is left open on it.
        val open = File("/proc/self/fd").listFiles()!!.mapNotNull { runCatching { Files.readSymbolicLink(it.toPath()).toString() }.getOrNull() }
        // A descriptor that still points at a .pdf under the cache directory fails the test.
        // canonicalPath gives the same form as the resolved links.
        assertEquals(emptyList<String>(), open.filter { it.startsWith(app.cacheDir.canonicalPath) && ".pdf" in it })
    }

    @Test
    fun aFileOpenedWithExtrasButNoStreamIsImported() {
        File(app.filesDir, "one.jpg").writeBytes(byteArrayOf(1, 2, 3))
        Robolectric.setupContentProvider(GalleryProvider::class.java, "com.example.gallery")
        val uri = Uri.parse("content://com.example.gallery/one.jpg")
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Passes ACTION_VIEW, the URI as data and an extras bundle holding only a "from" string.
        // The result must be a single import of that URI.
        val files = ShareManager(activity, App.appConfig).parseIncomingImports(Intent.ACTION_VIEW, uri, Bundle().apply { putString("from", "files") })
        assertEquals(listOf(uri.toString()), files.map { it.uri })
    }
}

/**
 * Polls until the fragment manager holds an instance of the type whose view exists. It then
 * returns the first instance of that type, cast. The second lookup does not check the view again.
 */
private fun <T> waitFragment(activity: ImportContentUriProcessingActivity, type: Class<T>): T {
    waitUntil { activity.supportFragmentManager.fragments.any { type.isInstance(it) && it.view != null } }
    return type.cast(activity.supportFragmentManager.fragments.first { type.isInstance(it) })
}

/** Another app's gallery that shares its pictures (in its files) by content URI. */
class GalleryProvider : ContentProvider() {
    /**
     * Returning true marks the provider as loaded.
     */
    override fun onCreate() = true
    /**
     * Answers any query, whatever its projection or selection, with one row whose display name is
     * the URI's last segment.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    /**
     * Opens filesDir/<last segment> read-only. A name with no file behind it makes
     * ParcelFileDescriptor.open throw FileNotFoundException.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.filesDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    /**
     * Only the .pdf suffix is checked, and every other name is typed as JPEG.
     */
    override fun getType(uri: Uri) = if (uri.lastPathSegment!!.endsWith(".pdf")) "application/pdf" else "image/jpeg"
    /**
     * Writes do nothing: insert returns null, and delete and update report 0 rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
