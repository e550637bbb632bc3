/*
 * Opens a new SyncDatabase handle through open() whenever the test needs one. The first test
 * writes a file sync task twice and reads it back from a second handle, both by id and by query.
 * The second test drives FileSyncControllerImpl from addInternalFile to updateSyncState.
 */
package unnamed

import com.galtetor.core.rewrite.sync.model.FileSyncDocument
import com.galtetor.core.rewrite.sync.model.MediaSyncDocument
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** File sync tasks kept in SyncDatabase: saved whole, updated in place, read back after a reopen. */
@RunWith(RobolectricTestRunner::class)
class SyncDatabaseTest {
    private fun open() = SyncDatabase().apply { open(RuntimeEnvironment.getApplication()) }

    @Test
    fun syncTasksKeepTheirMediaAndStateAcrossAnUpdateAndAReopen() {
        val database = open()
        val task = FileSyncDocument("f1", syncType = "upload", vaultType = "real", state = "pending",
            mediaList = listOf(MediaSyncDocument("m1", transferId = "t1"), MediaSyncDocument("m2")))
        database.put(task)
        // The second put has the same id "f1", so it replaces the first; the query below finding a
        // single "f1" shows that no duplicate was kept.
        database.put(task.copy(state = "synced"))

        // Opens a second handle over the same application, so the reads below come from what the
        // first handle stored.
        val reopened = open()
        assertEquals(task.copy(state = "synced"), reopened.getDocument("f1", FileSyncDocument::class.java))
        assertEquals(listOf("f1"), CouchbaseQueries.fetchListSingle(reopened, reopened.queryAll(FileSyncDocument::class.java), FileSyncDocument::class.java)
            .blockingGet().map { it.id })
    }

    @Test
    fun aPendingVerifyKeepsItsActionWhenItsStateIsUpdated() {
        val controller = FileSyncControllerImpl(open())
        controller.addInternalFile(FileSyncModel("f2", SyncAction.VERIFY, SyncState.PENDING, DecoyMode.REAL, emptyList()))
        controller.updateSyncState("f2", SyncState.VERIFYING)

        assertEquals(SyncAction.VERIFY, controller.getInternalFile("f2")?.action)
    }
}
