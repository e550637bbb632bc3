package com.galtetor.app.rewrite.redesign.gallery.sharing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.couchbase.lite.CollectionConfigurationFactory
import com.couchbase.lite.CouchbaseLite
import com.couchbase.lite.DataSource
import com.couchbase.lite.Database
import com.couchbase.lite.DatabaseConfigurationFactory
import com.couchbase.lite.Expression
import com.couchbase.lite.Meta
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.Replicator
import com.couchbase.lite.ReplicatorActivityLevel
import com.couchbase.lite.ReplicatorConfigurationFactory
import com.couchbase.lite.ReplicatorType
import com.couchbase.lite.SelectResult
import com.couchbase.lite.SessionAuthenticator
import com.couchbase.lite.URLEndpoint
import com.couchbase.lite.newConfig
import com.galtetor.app.App
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.getkeepsafe.morpheus.R
import com.google.gson.JsonParser
import com.jakewharton.rxrelay2.PublishRelay
import java.net.URI
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AlbumShareDialog
import unnamed.BasicWelcomeDialog
import unnamed.CommentsAdapter
import unnamed.CommentsSheet2
import unnamed.ConfirmInviteActivity
import unnamed.Showcase
import unnamed.ApiClient
import unnamed.InviteDialog
import unnamed.LocalServers
import unnamed.OneShotReplicator
import unnamed.ReplicationDocumentFilter
import unnamed.RequestSigner
import unnamed.ReusableInviteView
import unnamed.ServerUrlConfig
import unnamed.SignedUpInstall
import unnamed.SigningInterceptor
import unnamed.VaultType
import unnamed.connectNetwork
import unnamed.restartProcess
import unnamed.uninstall
import unnamed.waitUntil

/** Shared albums of the redesign between this install's account and another account's phone, through the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AlbumSharingTest {
    private val context = RuntimeEnvironment.getApplication()
    private val install = SignedUpInstall(context, email = "ann@example.com").apply { unlock() }

    @Before
    fun sharingOn() {
        // The switchboard rolls shared albums out to every client.
        install.servers.switchboard.setFeature("photos", "rewrite-sharing", true, "{}", emptyMap())
        App.requestConfig.saveConfig("""{"config-server-override": "${install.servers.switchboard.url()}"}""")
        App.requestConfig.fetchConfig().blockingAwait()
        connectNetwork()
    }

    @After
    fun stop() = install.close()

    @Test
    fun anAlbumSharedFromItsGalleryIsJoinedWithItsInviteCode() {
        val (settings, code) = inviteFromGallery()

        val bob = OtherDevice(context, install.servers, "bob@example.com")
        bob.join(code, "Bob")
        // Ann's app pushes the shared album on its own time: Bob's next syncs pull it once it is on the server.
        waitUntil { bob.sync(); bob.documents("album").isNotEmpty() }
        assertEquals("Trips", bob.documents("album").single()["name"])
        val members = settings.findViewById<RecyclerView>(R.id.membersList)
        waitUntil { layOut(members); listOf("Ann", "Bob").all { it in install.texts(members) } }
    }

    @Test
    fun anInviteLinkSharedFromTheAppOpensTheJoinOnAnotherInstall() {
        val (settings, code) = inviteFromGallery()
        // Shared through the system's share sheet: the message ends with the link.
        row(ShadowDialog.getLatestDialog().requireViewById(R.id.appsList), context.getString(R.string.more_options)).performClick()
        val share = shadowOf(settings).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val link = Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT)!!.split(" ").last())

        // Ann's app, whose process here outlives her install, stops syncing once her album's sharing is on the server.
        App.settings.debugSettings.stop()
        waitUntil { App.settings.debugSettings.replicatorStatus()?.activityLevel == ReplicatorActivityLevel.STOPPED }
        App.settings.debugSettings.replicateOnce(ReplicatorType.PUSH).blockingAwait()
        // Bob's phone: the app installed anew and signed up with his account; he taps the link, which Android hands to the app.
        uninstall()
        restartProcess()
        Screens.onboard("bob@example.com")
        sharingOn()
        val view = Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)
        val handler = context.packageManager.resolveActivity(view, 0)!!.activityInfo
        val door = next(open(view.setClassName(handler.packageName, handler.name))) as FrontDoorActivity
        val home = next(door) as PvMainActivity
        joinFromHome(home, code, "Bob")
        row(home.findViewById(R.id.recyclerAlbums), "Trips")
    }

    /** Ann's album "Trips", shared from its gallery, with a new invite: returns the members screen, under the invite's sheet, and the code. */
    private fun inviteFromGallery(): Pair<Activity, String> {
        val album = install.albums.createAlbum("Trips", VaultType.REAL).blockingGet()
        install.import(album.id)
        val home = open(PvMainActivity.createMainIntent(context))
        // The home screen greets the plan first; its prompt is closed before anything else is tapped.
        waitUntil { ShadowDialog.getLatestDialog() is BasicWelcomeDialog }
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.sheet_primary).performClick()
        val gallery = clickOpens(home, row(home.findViewById(R.id.recyclerAlbums), "Trips").findViewById(R.id.albumCover))
        val share = gallery.findViewById<View>(R.id.image_view_4)
        // Its actions act on the album once the screen has loaded it (its title shows then).
        waitUntil { share.isShown && gallery.findViewById<TextView>(R.id.title_view).text.toString() == "Trips" }

        // The share sheet: what sharing is, who may add files, the name the others see.
        share.performClick()
        val sheet = ShadowDialog.getLatestDialog() as AlbumShareDialog
        sheet.requireViewById<View>(R.id.buttonContinue).performClick()
        sheet.requireViewById<View>(R.id.buttonCollaborationContinue).performClick()
        sheet.requireViewById<EditText>(R.id.editTextName).setText("Ann")
        val settings = clickOpens(gallery, sheet.requireViewById(R.id.buttonConfirm))
        settings.findViewById<View>(R.id.addMemberButton).performClick()
        (ShadowDialog.getLatestDialog() as ReusableInviteView).requireViewById<View>(R.id.confirmButton).performClick()
        waitUntil { ShadowDialog.getLatestDialog() is InviteDialog }
        return settings to ShadowDialog.getLatestDialog().requireViewById<TextView>(R.id.codeText).text.split(" ").last()
    }

    @Test
    fun anInviteFromAnotherAccountIsJoinedCommentedOnAndReported() {
        val bob = OtherDevice(context, install.servers, "bob@example.com")
        val code = bob.shareAlbum("Lake", "Bob")

        // Installed from the invite link: the store's referrer carries the code to the app.
        context.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=sharing_invite&utm_term=$code"))
        val home = open(PvMainActivity.createMainIntent(context))
        joinFromHome(home, code, "Ann")

        // Bob's album and his photo, and the photo's comments.
        val gallery = clickOpens(home, row(home.findViewById(R.id.recyclerAlbums), "Lake").findViewById(R.id.albumCover))
        val grid = gallery.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { grid.adapter!!.itemCount == 1 && gallery.findViewById<TextView>(R.id.title_view).text.toString() == "Lake" }
        layOut(grid)
        grid.getChildAt(0).performClick()
        gallery.findViewById<View>(R.id.image_view_13).performClick()
        val comments = ShadowDialog.getLatestDialog() as CommentsSheet2
        comments.requireViewById<EditText>(R.id.commentInput).setText("Nice lake")
        comments.requireViewById<View>(R.id.sendButton).performClick()
        waitUntil { bob.sync(); bob.documents("chat").any { it["message"] == "Nice lake" } }
        // Bob answers (his install writes a comment as hers did), and Ann reports the answer.
        val answer = bob.documents("chat").single().toMutableMap().apply { putAll(mapOf("id" to "bobs-answer", "ownerId" to bob.trackingId, "message" to "Thanks")) }
        bob.save("bobs-answer", *answer.toList().toTypedArray())
        bob.sync()
        val list = comments.requireViewById<RecyclerView>(R.id.commentsRecycler)
        waitUntil { (list.adapter as CommentsAdapter).currentList.any { it.message == "Thanks" } }
        layOut(list)
        val bubble = list.findViewHolderForAdapterPosition((list.adapter as CommentsAdapter).currentList.indexOfFirst { it.message == "Thanks" })!!.itemView
        // A long press on Bob's bubble (an incoming one starts at the left) reports it.
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12f, bubble.height / 2f, 0))
        waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val reasons = ShadowDialog.getLatestDialog() as AlertDialog
        reasons.requireViewById<RadioButton>(R.id.reason_illegal).performClick()
        reasons.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val report = next(gallery) as PvAlbumSharingReportActivity
        report.findViewById<EditText>(R.id.report_message).setText("Not about this album")
        report.findViewById<View>(R.id.report_submit).performClick()
        waitUntil { report.isFinishing }
        val tags = (install.servers.accounts.tickets().single() as Map<*, *>)["tags"] as List<*>
        assertTrue(tags.containsAll(listOf("reason:illegal", "comment_id:bobs-answer", "album_id:${bob.albumId}")))
    }

    /**
     * Joins, as [name], from the [home] screen's prompts, which come one after the other: the plan's welcome, the import
     * tutorial, then the invite, which holds [code].
     */
    private fun joinFromHome(home: Activity, code: String, name: String) {
        waitUntil { ShadowDialog.getLatestDialog() is BasicWelcomeDialog }
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.sheet_primary).performClick()
        val decor = home.window.decorView as ViewGroup
        var tutorial: View? = null
        waitUntil { tutorial = (0 until decor.childCount).map(decor::getChildAt).firstOrNull { it is Showcase }; tutorial != null }
        tutorial!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 500f, 1500f, 0))
        waitUntil { ShadowDialog.getLatestDialog() is ConfirmInviteActivity }
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(code, sheet.requireViewById<EditText>(R.id.editTextCode).text.toString())
        sheet.requireViewById<View>(R.id.buttonContinue).performClick()
        sheet.requireViewById<EditText>(R.id.editTextName).setText(name)
        sheet.requireViewById<View>(R.id.buttonConfirm).performClick()
        waitUntil { !sheet.isShowing }
    }

    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    /** Clicks [view] and opens the screen it starts. */
    private fun clickOpens(from: Activity, view: View): Activity {
        view.performClick()
        return next(from)
    }

    /** Opens the screen [from] starts next. */
    private fun next(from: Activity): Activity {
        var next: Intent? = null
        waitUntil { next = shadowOf(from).nextStartedActivity; next != null }
        return open(next!!)
    }

    private fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    /** The row of [list] that shows [text]. */
    private fun row(list: RecyclerView, text: String): View {
        var found: View? = null
        waitUntil {
            layOut(list)
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in install.texts(it) }
            found != null
        }
        return found!!
    }
}

/**
 * Another account's phone: signed up through the app's AccountApi, with its own media database that it replicates with the sync
 * server stand-in on its account's session, as the app's replicator does.
 */
private class OtherDevice(private val context: Context, private val servers: LocalServers, email: String) {
    private val signer: RequestSigner
    val trackingId: String
    val database: Database
    private val http: OkHttpClient

    init {
        val (signer, account) = servers.signUp(context, email)
        this.signer = signer
        trackingId = account.tracking_id
        http = OkHttpClient.Builder().addInterceptor(SigningInterceptor(signer)).build()
        CouchbaseLite.init(context)
        database = Database(email, DatabaseConfigurationFactory.newConfig("${context.filesDir}/$email"))
    }

    /** Pushes its documents and pulls the ones it may see. */
    fun sync() {
        val session = ApiClient(signer, OkHttpClient(), context, false).fetchCouchbaseToken().blockingGet().token
        OneShotReplicator(Replicator(ReplicatorConfigurationFactory.newConfig(
            URLEndpoint(URI(ServerUrlConfig.getCouchbaseUrl(context, false))),
            mapOf(database.collections to CollectionConfigurationFactory.newConfig(pullFilter = ReplicationDocumentFilter())),
            ReplicatorType.PUSH_AND_PULL, false, SessionAuthenticator(session)
        )), PublishRelay.create()).syncOnce().blockingAwait()
    }

    /** The documents of [modelType] it holds. */
    fun documents(modelType: String): List<Map<String, Any?>> =
        QueryBuilder.select(SelectResult.expression(Meta.id)).from(DataSource.collection(database.defaultCollection))
            .where(Expression.property("modelType").equalTo(Expression.string(modelType))).execute().allResults()
            .map { database.defaultCollection.getDocument(it.toMap().values.single().toString())!!.toMap() }

    fun save(id: String, vararg fields: Pair<String, Any?>) =
        database.defaultCollection.save(MutableDocument(id).apply { fields.forEach { (key, value) -> setValue(key, value) } })

    /** The album it shares or joined last. */
    lateinit var albumId: String

    /** Shares a new album holding one uploaded photo, as its install does, and returns an invite's code. */
    fun shareAlbum(name: String, memberName: String): String {
        albumId = "album-of-$trackingId"
        val now = System.currentTimeMillis() / 1000.0
        save(albumId, "modelType" to "album", "id" to albumId, "isDeleted" to false, "name" to name, "ownerId" to trackingId, "type" to "private",
            "sharedWith" to listOf<String>(), "fileSortMode" to "byImportedAt", "backupState" to "", "createdAt" to now, "isAvailableOffline" to false,
            "isLegacyMigrated" to false, "isShared" to true, "collaborationMode" to "ownerOnly", "chatMode" to "enabled")
        saveMember(trackingId, memberName)
        save("photo-of-$trackingId", "modelType" to "file", "id" to "photo-of-$trackingId", "ownerId" to trackingId, "albumId" to albumId,
            "type" to "photo", "importedAt" to now, "createdAtOnDevice" to now, "backupState" to "backedUp", "originalFilename" to "photo.jpg",
            "originalOrientation" to "unknown", "media" to listOf(mapOf("isVerified" to true, "isUploaded" to true, "localHash" to "", "serverHash" to "",
                "etag" to "", "height" to 30, "width" to 40, "duration" to null, "dataSize" to 651, "type" to "photo", "mimeType" to "image/jpeg",
                "legacyId" to null)),
            "createdAt" to now, "isDeleted" to false, "isInTrash" to false, "vaultType" to "real", "rotation" to 0, "isFavorite" to false,
            "isLegacyMigrated" to false, "isShared" to true)
        sync()
        return JsonParser.parseString(call("POST", "/photos/albums/$albumId/invites/?reusable=false")).asJsonObject["code"].asString
    }

    /** Joins a shared album with an invite's code and records itself as a member under [memberName], as its install does. */
    fun join(code: String, memberName: String) {
        val joined = JsonParser.parseString(call("POST", "/photos/albums/invite/$code/")).asJsonObject
        albumId = joined["album_id"].asString
        sync()
        saveMember(joined["owner_id"].asString, memberName)
        sync()
    }

    private fun saveMember(albumOwner: String, name: String) = "${albumId}_member_$trackingId".let {
        save(it, "modelType" to "albumMember", "id" to it, "isDeleted" to false, "ownerId" to trackingId, "albumOwnerId" to albumOwner,
            "trackingId" to trackingId, "name" to name, "isShared" to true, "albumId" to albumId, "joinedAt" to System.currentTimeMillis() / 1000.0,
            "isLegacyMigrated" to false)
    }

    /** Calls the account server as its install does; the reply's body. */
    fun call(method: String, path: String): String = http.newCall(Request.Builder().url(servers.accounts.url() + path)
        .method(method, if (method == "GET") null else ByteArray(0).toRequestBody()).build()).execute().use { it.body!!.string() }
}
