/*
 * Tests Couchbase Lite on Robolectric, with the database opened by name under the app's files dir.
 * Two tests pass listener tokens to QueryListenerDisposable or DocumentListenerDisposable and
 * check that listener callbacks stop after dispose. The others check batch rollback, grouped
 * counts, and a replicator run with nothing listening at its endpoint. Each test calls open(), and
 * a second call reopens the same stored file.
 */
package unnamed

import com.couchbase.lite.Collection
import com.couchbase.lite.CouchbaseLite
import com.couchbase.lite.DataSource
import com.couchbase.lite.Database
import com.couchbase.lite.DatabaseConfigurationFactory
import com.couchbase.lite.Expression
import com.couchbase.lite.Function
import com.couchbase.lite.Meta
import com.couchbase.lite.MutableArray
import com.couchbase.lite.MutableDictionary
import com.couchbase.lite.MutableDocument
import com.couchbase.lite.Ordering
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.ReplicatorActivityLevel
import com.couchbase.lite.Replicator
import com.couchbase.lite.ReplicatorConfigurationFactory
import com.couchbase.lite.ReplicatorType
import com.couchbase.lite.SelectResult
import com.couchbase.lite.URLEndpoint
import com.couchbase.lite.CollectionConfigurationFactory
import com.couchbase.lite.newConfig
import io.reactivex.Observable
import java.net.URI
import java.util.Optional as JavaOptional
import java.util.concurrent.Executor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The Couchbase Lite stand-in under the app's live-query and document-listener disposables, on a
 * database in the app's files dir, as DocumentStore opens it.
 */
@RunWith(RobolectricTestRunner::class)
class CouchbaseStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Runs each callback at once on the thread that hands it over, so listener results are
     * appended in the order they are delivered.
     */
    private val executor = Executor { it.run() }

    /**
     * CouchbaseLite.init is called before every open; the same name and path on each call is what
     * lets a test reopen earlier data.
     */
    private fun open(): Database {
        CouchbaseLite.init(context)
        return Database("breakinDb", DatabaseConfigurationFactory.newConfig("${context.filesDir}/breakin_db"))
    }

    /**
     * Saving under an existing id replaces that document, so put also works as an update.
     */
    private fun Collection.put(id: String, time: Int, read: Boolean) =
        save(MutableDocument(id).setValue("timeCaptured", time).setBoolean("isRead", read))

    /**
     * Gives the ids of unread documents, latest timeCaptured first; with a(1, unread), b(3, read)
     * and c(2, unread) the result is c, a.
     */
    private fun unreadIds(collection: Collection) = QueryBuilder.select(SelectResult.expression(Meta.id))
        .from(DataSource.collection(collection))
        .where(Expression.property("isRead").equalTo(Expression.booleanValue(false)))
        .orderBy(Ordering.expression(Expression.property("timeCaptured")).descending())

    @Test
    fun liveQueryFollowsSavesUpdatesAndDeletesUntilDisposedAndTheDataSurvivesAReopen() {
        val collection = open().defaultCollection
        collection.put("a", 1, false)
        collection.put("b", 3, true)
        collection.put("c", 2, false)
        val query = unreadIds(collection)
        val seen = mutableListOf<List<String?>>()
        // test() subscribes at once, so the listener is added here; its first delivery is the
        // current result, c and a.
        val observer = Observable.create<Unit> { emitter ->
            val token = query.addChangeListener(executor) { change ->
                seen += change.getResults()!!.allResults().map { it.getString("id") }
            }
            emitter.setDisposable(QueryListenerDisposable(emitter, executor, token))
        }.test()

        // Marking b unread puts it first by its time of 3, giving b, c, a; deleting c then gives
        // b, a.
        collection.save(collection.getDocument("b")!!.toMutable().setBoolean("isRead", false))
        collection.delete(collection.getDocument("c")!!)
        // After dispose the listener is gone, so saving d adds no fourth list to seen.
        observer.dispose()
        collection.put("d", 9, false)

        assertEquals(listOf(listOf("c", "a"), listOf("b", "c", "a"), listOf("b", "a")), seen)
        // The reopened database still holds d, and its time of 9 sorts it first.
        val reopened = open().defaultCollection
        assertEquals(listOf("d", "b", "a"), unreadIds(reopened).execute().allResults().map { it.getString("id") })
    }

    @Test
    fun documentListenerSeesNestedValuesAndABatchThatFailsLeavesNothing() {
        val database = open()
        val collection = database.defaultCollection
        // Emits the document's values as a map, or an empty Optional once the document no longer
        // exists.
        val observer = Observable.create<JavaOptional<Map<String, Any?>>> { emitter ->
            val token = collection.addDocumentChangeListener("f", executor) { change ->
                emitter.onNext(JavaOptional.ofNullable(change.getCollection().getDocument(change.getDocumentID())?.toMap()))
            }
            emitter.setDisposable(DocumentListenerDisposable(emitter, executor, token))
        }.test()

        // runCatching swallows the thrown error, and the batch's save is undone, so f does not
        // exist afterwards.
        runCatching {
            database.inBatch {
                collection.save(MutableDocument("f").setString("type", "photo"))
                throw IllegalStateException("fails")
            }
        }
        assertNull(collection.getDocument("f"))
        val media = MutableArray(listOf(MutableDictionary(mapOf("width" to 640, "localHash" to "h"))))
        database.inBatch { collection.save(MutableDocument("f").setValue("media", media)) }
        collection.purge("f")

        // The rolled-back batch emits nothing, so there are only two values. The integer 640 reads
        // back as 640L, and the purge yields the empty value.
        observer.assertValues(
            JavaOptional.of(mapOf("media" to listOf(mapOf("width" to 640L, "localHash" to "h")))),
            JavaOptional.empty()
        )
    }

    @Test
    fun aggregatesGroupAndCountAsTheStatMappersExpect() {
        val collection = open().defaultCollection
        collection.save(MutableDocument("1").setString("vaultType", "real").setBoolean("isShared", true))
        collection.save(MutableDocument("2").setString("vaultType", "real").setBoolean("isShared", false))
        collection.save(MutableDocument("3").setString("vaultType", "decoy"))
        // isNot(false) keeps document 1 (true) and document 3 (no isShared) and drops document 2.
        // Each group then counts 1, and only real sums a true comparison.
        val stats = QueryBuilder.select(
            SelectResult.expression(Function.count(Meta.id)).`as`("total"),
            SelectResult.expression(Function.sum(Expression.property("isShared").equalTo(Expression.booleanValue(true)))).`as`("shared"),
            SelectResult.property("vaultType")
        ).from(DataSource.collection(collection))
            .where(Expression.property("isShared").isNot(Expression.booleanValue(false)))
            .groupBy(Expression.property("vaultType"))

        assertEquals(
            listOf(mapOf("total" to 1L, "shared" to 0L, "vaultType" to "decoy"), mapOf("total" to 1L, "shared" to 1L, "vaultType" to "real")),
            stats.execute().allResults().map { it.toMap() }.sortedBy { it["vaultType"] as String }
        )
        // An aggregate over no matching documents still returns one row, whose count is 0.
        val none = QueryBuilder.select(SelectResult.expression(Function.count(Meta.id))).from(DataSource.collection(collection))
            .where(Expression.property("vaultType").`in`(Expression.string("fake")))
        assertEquals(0, none.execute().next()!!.getInt(0))
    }

    @Test
    fun oneShotReplicatorStopsWithAConnectionErrorWhileThereIsNoSyncServer() {
        val database = open()
        val pushFilter = ReplicationDocumentCounter()
        // Pushes and pulls every collection of the database to a local port, with the counter as
        // push filter.
        val config = ReplicatorConfigurationFactory.newConfig(
            URLEndpoint(URI("ws://localhost:4984/db")),
            mapOf(database.collections to CollectionConfigurationFactory.newConfig(pushFilter = pushFilter)),
            ReplicatorType.PUSH_AND_PULL,
            false
        )
        val replicator = Replicator(config)
        // Copy-on-write, because the replicator's notifications may append while the test thread
        // reads the list.
        val levels = java.util.concurrent.CopyOnWriteArrayList<ReplicatorActivityLevel>()
        replicator.addChangeListener(executor) { levels += it.status.activityLevel }

        replicator.start(true)
        // Polls every 10 ms, with no time limit, until STOPPED has been reported.
        while (ReplicatorActivityLevel.STOPPED !in levels) Thread.sleep(10)

        assertEquals(listOf(ReplicatorActivityLevel.CONNECTING, ReplicatorActivityLevel.STOPPED), levels)
        assertEquals(111, replicator.status.error!!.code)
        // Without a connection no document reaches the push filter, so its count stays 0.
        assertEquals(0, pushFilter.documentCount)
    }
}
