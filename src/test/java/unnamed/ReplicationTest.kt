/*
 * Each test signs up an account on local servers and opens Couchbase Lite databases under the
 * app's files dir. It replicates them push-and-pull against the app's Couchbase URL, on a session
 * token fetched through ApiClient, one blocking single pass at a time. The first test carries a
 * document from phone to tablet and an edit back. The second checks that a LOCAL_ONLY document is
 * refused per document with a forbidden error.
 */
package unnamed

import com.couchbase.lite.CollectionConfigurationFactory
import com.couchbase.lite.CouchbaseLite
import com.couchbase.lite.Database
import com.couchbase.lite.DatabaseConfigurationFactory
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.Replicator
import com.couchbase.lite.ReplicatorConfigurationFactory
import com.couchbase.lite.ReplicatorType
import com.couchbase.lite.SessionAuthenticator
import com.couchbase.lite.URLEndpoint
import com.couchbase.lite.newConfig
import com.jakewharton.rxrelay2.PublishRelay
import java.net.URI
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's one-shot replication of a Couchbase database with the sync server stand-in, on the session of a sync token. */
@RunWith(RobolectricTestRunner::class)
class ReplicationTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Closed after each test by stop.
     */
    private val servers = LocalServers(context)

    @After
    fun stop() = servers.close()

    private fun open(name: String): Database {
        // Couchbase Lite needs init with a context before any Database is constructed, so it runs
        // on every open.
        CouchbaseLite.init(context)
        // Each name gets its own directory, so phone and tablet are separate stores.
        return Database(name, DatabaseConfigurationFactory.newConfig("${context.filesDir}/$name"))
    }

    /**
     * A new replicator per pass, with continuous false so it stops after one pass; the session
     * token is fetched synchronously through ApiClient each time.
     */
    private fun replicator(database: Database, signer: RequestSigner) = Replicator(ReplicatorConfigurationFactory.newConfig(
        URLEndpoint(URI(ServerUrlConfig.getCouchbaseUrl(context, false))),
        mapOf(database.collections to CollectionConfigurationFactory.newConfig(pullFilter = ReplicationDocumentFilter())),
        ReplicatorType.PUSH_AND_PULL,
        false,
        SessionAuthenticator(ApiClient(signer, OkHttpClient(), context, false).fetchCouchbaseToken().blockingGet().token)
    ))

    /**
     * Blocks until the single pass ends; the tests expect a null result for a clean pass.
     */
    private fun replicate(replicator: Replicator) = OneShotReplicator(replicator, PublishRelay.create()).syncOnce().blockingGet()

    @Test
    fun aDocumentSavedOnOneDeviceReachesTheOtherAndItsEditComesBack() {
        val (signer, account) = servers.signUp(context, "dee@example.com")
        val phone = open("phone")
        val tablet = open("tablet")
        // The document carries the account's tracking_id as ownerId.
        phone.defaultCollection.save(MutableDocument("album-1").setString("ownerId", account.tracking_id).setString("name", "Trip"))

        // Phone pushes before tablet pulls; with single passes, the reverse order would leave the
        // tablet without the document.
        assertNull(replicate(replicator(phone, signer)))
        assertNull(replicate(replicator(tablet, signer)))
        val copy = tablet.defaultCollection.getDocument("album-1")!!
        assertEquals("Trip", copy.getString("name"))

        tablet.defaultCollection.save(copy.toMutable().setString("name", "Trip, day 2"))
        // The reverse order carries the tablet's edit back to the phone.
        assertNull(replicate(replicator(tablet, signer)))
        assertNull(replicate(replicator(phone, signer)))
        assertEquals("Trip, day 2", phone.defaultCollection.getDocument("album-1")!!.getString("name"))
    }

    @Test
    fun aLocalOnlyDocumentIsRefusedWithAForbiddenErrorForThatDocument() {
        val (signer, _) = servers.signUp(context, "eve@example.com")
        val phone = open("phone")
        phone.defaultCollection.save(MutableDocument("file-1").setString("backupState", BackupState.LOCAL_ONLY.backupStateName()))
        val replicator = replicator(phone, signer)
        val errors = mutableListOf<Int>()
        // The executor runs each notification inline, collecting every document's error code.
        replicator.addDocumentReplicationListener({ it.run() }) { replication -> replication.documents.forEach { doc -> doc.error?.let { errors += it.code } } }

        assertNull(replicate(replicator))
        // Exactly one refusal: Couchbase Lite reports HTTP status 403 as 10403.
        assertEquals(listOf(10403), errors)
    }
}
