package com.galtetor.app.rewrite.redesign.gallery.sharing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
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
import com.couchbase.lite.ReplicatorConfigurationFactory
import com.couchbase.lite.ReplicatorType
import com.couchbase.lite.SelectResult
import com.couchbase.lite.SessionAuthenticator
import com.couchbase.lite.URLEndpoint
import com.couchbase.lite.newConfig
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
import com.getkeepsafe.morpheus.R
import com.jakewharton.rxrelay2.PublishRelay
import java.net.URI
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AlbumShareDialog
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
        val album = install.albums.createAlbum("Trips", VaultType.REAL).blockingGet()
        install.import(album.id)
        val home = open(PvMainActivity.createMainIntent(context))
        val gallery = clickOpens(home, row(home.findViewById(R.id.recyclerAlbums), "Trips").findViewById(R.id.albumCover))
        val share = gallery.findViewById<View>(R.id.image_view_4)
        waitUntil { share.isShown }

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
        val code = ShadowDialog.getLatestDialog().requireViewById<TextView>(R.id.codeText).text.split(" ").last()

        val bob = OtherDevice(context, install.servers, "bob@example.com")
        bob.call("POST", "/photos/albums/invite/$code/")
        bob.sync()
        assertEquals("Trips", bob.documents("album").single()["name"])
        // Bob's install records him as a member as it joins.
        val member = "${album.id}_member_${bob.trackingId}"
        bob.save(member, "modelType" to "albumMember", "id" to member, "isDeleted" to false, "ownerId" to bob.trackingId,
            "albumOwnerId" to album.ownerId, "trackingId" to bob.trackingId, "name" to "Bob", "isShared" to true, "albumId" to album.id,
            "joinedAt" to System.currentTimeMillis() / 1000.0, "isLegacyMigrated" to false)
        bob.sync()
        val members = settings.findViewById<RecyclerView>(R.id.membersList)
        waitUntil { layOut(members); listOf("Ann", "Bob").all { it in install.texts(members) } }
    }

    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()

    /** Clicks [view] and opens the screen it starts. */
    private fun clickOpens(from: Activity, view: View): Activity {
        view.performClick()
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

    /** Calls the account server as its install does; the reply's body. */
    fun call(method: String, path: String): String = http.newCall(Request.Builder().url(servers.accounts.url() + path)
        .method(method, if (method == "GET") null else ByteArray(0).toRequestBody()).build()).execute().use { it.body!!.string() }
}
