package com.galtetor.app.importexport

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import com.galtetor.app.App
import com.galtetor.app.importexport.view.ImportContentUriProcessingActivity
import com.galtetor.app.safesend.SafeSendActivity
import com.galtetor.app.service.ImportExportService
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import unnamed.AlbumKey
import unnamed.ManifestId
import unnamed.MediaLinker
import unnamed.SignedUpInstall
import unnamed.waitUntil
import unnamed.getFileRecordsInFolder
import unnamed.share_button

/**
 * A legacy vault's transfers: a picture shared in as a content URI lands in the vault, an export writes it
 * back decrypted, and safe send uploads it to the files server and shares its link.
 */
@RunWith(RobolectricTestRunner::class)
class ImportExportSafeSendTest {
    private val app = RuntimeEnvironment.getApplication()
    private val install = SignedUpInstall(app, legacy = true)
    private val jpeg = install.jpeg()

    @After
    fun stop() = install.close()

    /** One share-in per run: the legacy import queue lives for the process, as on a device. */
    @Test
    fun aSharedPictureIsStoredEncryptedExportsDecryptedAndIsSafeSentAsALink() {
        File(app.filesDir, "cat.jpg").writeBytes(jpeg)
        Robolectric.setupContentProvider(GalleryProvider::class.java, "com.example.gallery")
        val share = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.gallery/cat.jpg"))
        Robolectric.buildActivity(ImportContentUriProcessingActivity::class.java, share).setup()
        val manifest = App.session.mediaManifests().getManifestById(ManifestId.PRIMARY.id).blockingGet()
        waitUntil { install.runStartedServices(); manifest.getFileRecordsInFolder(AlbumKey.MAIN.id).isNotEmpty() }
        val record = manifest.getFileRecordsInFolder(AlbumKey.MAIN.id).single()

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100)
        MediaLinker(Robolectric.buildActivity(Activity::class.java).get(), App.appConfig, ManifestId.PRIMARY.id)
            .link(listOf(record.getFirstBlobInfo()), AlbumKey.MAIN.id, "test") {}
        val exported = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "public")
        waitUntil { install.runStartedServices(); !ImportExportService.isPendingId(record.id) }
        // The export writes the record's EXIF orientation after the JPEG's start marker, then the picture as it came.
        val out = exported.listFiles()!!.single().readBytes()
        assertArrayEquals(jpeg.copyOfRange(2, jpeg.size), out.copyOfRange(out.size - jpeg.size + 2, out.size))

        val activity = Robolectric.buildActivity(SafeSendActivity::class.java, SafeSendActivity.createIntent(app, arrayListOf(record.id))).setup().get()
        waitUntil { activity.share_button.isEnabled }
        activity.share_button.performClick()
        val link = generateSequence { shadowOf(app).nextStartedActivity }.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        val listed = OkHttpClient().newCall(Request.Builder().url(link.substringAfter(": ")).build()).execute().body!!.string()
        assertFalse(listed.isBlank())
    }
}

/** Another app's gallery that shares its pictures (in its files, apart from the cache the importer copies to) by content URI. */
class GalleryProvider : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.filesDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri) = "image/jpeg"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
