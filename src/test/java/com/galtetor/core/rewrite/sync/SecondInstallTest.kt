/*
 * Prepares an account the way another install would leave it, then logs this install in through
 * the UI and follows the data down to the screen. backedUpElsewhere signs up and uploads each
 * photo's media to storage, at the bucket and key the files API returns. It then posts the album
 * and media documents to the sync server in one bulk call. The test logs in, waits for the album
 * row, turns sync on in the backup screen and waits for all three cached media types of each
 * photo. Finally it opens the album and checks that the viewer draws a red pixel. document and
 * jpeg build the stored documents and images.
 */
package com.galtetor.core.rewrite.sync

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.ObjectMetadata
import com.couchbase.lite.MutableDocument
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.gallery.PvGalleryActivity
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.galtetor.app.rewrite.redesign.settings.backup.PvSettingsBackupActivity
import com.galtetor.core.rewrite.media.db.AlbumDocument
import com.galtetor.core.rewrite.media.model.Media
import com.galtetor.core.rewrite.media.model.MediaFile
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.ApiClient
import unnamed.BackupProvider
import unnamed.BackupState
import unnamed.DecoyMode
import unnamed.Document2
import unnamed.DocumentStore
import unnamed.FileChecksum
import unnamed.FileServiceClient
import unnamed.LocalServers
import unnamed.MediaFileCache
import unnamed.MediaType2
import unnamed.MediaType3
import unnamed.R
import unnamed.VaultKind
import unnamed.albumTypeToString
import unnamed.applyFields
import unnamed.connectNetwork
import unnamed.grantPermissions
import unnamed.press
import unnamed.toDocument
import unnamed.waitUntil

/** A second install of an account gets, once logged in, the album and photos another install backed up, and shows them. */
@RunWith(RobolectricTestRunner::class)
class SecondInstallTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aLoginGetsTheAlbumThroughTheSyncServerAndSyncDownloadsThePhotosTheViewerShows() = LocalServers(context).use { servers ->
        grantPermissions(storage = true)
        connectNetwork()
        // Two photos: backedUpElsewhere makes the second one red and the first one blue.
        val photos = backedUpElsewhere(servers, "ann@example.com", 2)

        val home = Screens.open(PvMainActivity::class.java, Screens.logIn("ann@example.com", servers)!!)
        // Polls the album list until a TextView reading Trips appears somewhere under it.
        waitUntil { Screens.find(home.findViewById(R.id.recyclerAlbums)) { it is TextView && it.text.toString() == "Trips" } != null }

        home.findViewById<View>(R.id.buttonSync).performClick()
        val backup = Screens.open(PvSettingsBackupActivity::class.java, Screens.next(home)!!)
        // The switch is read once both the backup state and the space saver's status have come in.
        waitUntil { backup.findViewById<View>(R.id.scroll).isShown && backup.findViewById<TextView>(R.id.textSpaceSaverSaved).text.isNotEmpty() }
        press(backup.findViewById(R.id.switchSync))
        // DownloadMediaFileWorker fetches the originals, then has their previews and thumbnails loaded.
        waitUntil { photos.all { id -> listOf(MediaType2.PHOTO, MediaType2.PREVIEW, MediaType2.THUMBNAIL).all { MediaFileCache.getMediaFile(context, id, it).exists() } } }

        // The album's viewer shows the photo (the red one, the newest first).
        val albums = home.findViewById<RecyclerView>(R.id.recyclerAlbums)
        (0 until albums.childCount).map { albums.getChildAt(it) }.first { row -> Screens.find(row) { it is TextView && it.text.toString() == "Trips" } != null }
            .findViewById<View>(R.id.albumCover).performClick()
        val gallery = Screens.open(PvGalleryActivity::class.java, Screens.next(home)!!)
        val grid = gallery.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until both photos are laid out in the grid before the first cell is clicked.
        waitUntil { grid.childCount == 2 }
        grid.getChildAt(0).performClick()
        val viewer = gallery.findViewById<ViewPager2>(R.id.view_pager)
        // Passes only when the shown image's drawable, drawn into an 8×8 bitmap, has a pixel at
        // (4,4) with red above 200 and blue below 50. A missing image view or drawable yields
        // null, so the check fails and the poll continues.
        waitUntil {
            // Draws the whole window into a throwaway bitmap to force a draw pass on each poll;
            // maxOf(…, 1) keeps createBitmap from getting a zero size before layout.
            gallery.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(maxOf(it.width, 1), maxOf(it.height, 1), Bitmap.Config.ARGB_8888))) }
            (Screens.find(viewer) { it.id == R.id.image && it.isShown } as? ImageView)?.drawable?.let { shown ->
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).also { shown.setBounds(0, 0, 8, 8); shown.draw(Canvas(it)) }.getPixel(4, 4)
            }?.let { Color.red(it) > 200 && Color.blue(it) < 50 } == true
        }
    }

    /**
     * The account of [email] as another install of it left it, at the servers' API: a "Trips" album with [count] photos
     * backed up (each media's bytes in the storage, checked by the files API; the documents on the sync server as the
     * app's store writes them). Returns the photos' ids.
     */
    private fun backedUpElsewhere(servers: LocalServers, email: String, count: Int): List<String> {
        // Signs the account up with the other-install argument, giving the request signer and the
        // account whose couchbase_id owns every document built below.
        val (signer, account) = servers.signUp(context, email, "other-install")
        val api = ApiClient(signer, OkHttpClient(), context, false)
        // Credentials for the storage client come from the account API, and its endpoint is
        // pointed at the local storage server's URL.
        val key = api.fetchBackblazeToken(null).blockingGet()
        val storage = AmazonS3Client(BasicAWSCredentials(key.keyId, key.keySecret)).apply { setEndpoint(servers.storage.url()) }
        val filesApi = FileServiceClient(servers.files.url(), signer, OkHttpClient())
        // Each media document's albumId refers to this album document's id.
        val album = AlbumDocument(ownerId = account.couchbase_id, isLegacyMigrated = false, name = "Trips", type = VaultKind.PRIVATE.albumTypeToString())
        val documents = mutableListOf(document(album))
        // For n = 1..count, only n == count is red: with count 2, photo 1 is blue and photo 2 is
        // red.
        val ids = (1..count).map { n ->
            val id = DocumentStore.randomId()
            val color = if (n == count) Color.RED else Color.BLUE
            // Each photo gets three media: PHOTO at 40 + n pixels square (41 and 42 for two
            // photos), PREVIEW at 20 and THUMBNAIL at 10.
            val media = listOf(MediaType2.PHOTO to 40 + n, MediaType2.PREVIEW to 20, MediaType2.THUMBNAIL to 10).map { (type, size) ->
                val file = File(context.cacheDir, "$id-$type").apply { writeBytes(jpeg(size, color)) }
                val sum = FileChecksum.FileChecksumBuilder(file).build()
                // The upload target is parsed from the error body of setMediaMetadata, which the
                // test expects to hold a JSON object with bucket and key; the !! fails the test if
                // there is no error body.
                val target = JsonParser.parseString(filesApi.setMediaMetadata(id, type.toString(), sum.getSha1(), sum.getEtag(), file.length())
                    .execute().errorBody()!!.string()).asJsonObject
                // Sets the content length explicitly, so the S3 client knows the stream's size up
                // front.
                storage.putObject(target["bucket"].asString, target["key"].asString, file.inputStream(), ObjectMetadata().apply { contentLength = file.length() })
                // Describes the uploaded file with its checksum values, its square size and its
                // byte length, in the order Media's constructor takes them.
                Media(true, true, sum.getSha1(), sum.getSha1(), sum.getEtag(), size, size, null, file.length(), type, "image/jpeg")
            }
            val now = System.currentTimeMillis()
            // Marked BACKED_UP with a storage provider set, the state the second install is
            // expected to find.
            documents += document(MediaFile(id = id, ownerId = account.couchbase_id, albumId = album.id, type = MediaType3.PHOTO, rotation = 0,
                importedAt = now, createdAtOnDevice = now, backupState = BackupState.BACKED_UP, originalFilename = "photo$n.jpg", mediaList = media,
                createdAt = now, isInTrash = false, vaultType = DecoyMode.REAL, storageProvider = BackupProvider.BACKBLAZE).toDocument())
            id
        }
        // Each entry wraps a document's id and its JSON body for the bulk-docs request.
        val docs = JsonArray().apply { documents.forEach { add(JsonObject().apply { addProperty("id", it.id); add("body", JsonParser.parseString(it.toJSON())) }) } }
        // The session cookie carries the couchbase token from the account API; the response is
        // only closed.
        OkHttpClient().newCall(Request.Builder().url(servers.syncGateway.url() + "/photovault/_bulk_docs")
            .header("Cookie", "SyncGatewaySession=" + api.fetchCouchbaseToken().blockingGet().token)
            .post(JsonObject().apply { add("docs", docs) }.toString().toRequestBody("application/json".toMediaType())).build()).execute().close()
        // Ids are returned in creation order, so the last one is the red photo.
        return ids
    }

    /** A document as the app's store writes it (its mapper's fields and model type), before its replicator sends it. */
    private fun <T : Document2> document(model: T) = App.settings.mediaMetaStore.getMapper(model.javaClass).let { mapper ->
        MutableDocument(model.id).apply { setString("modelType", mapper.modelType.type); applyFields(this, mapper.toMap(model)) }
    }

    /**
     * Encodes a size×size bitmap filled with one color as a quality-90 JPEG.
     */
    private fun jpeg(size: Int, color: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()
}
