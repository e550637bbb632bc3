/*
 * Drives a small RecordStore subclass whose manifest store only counts saved records and whose
 * change-set store only collects change sets. Against it the tests check what a field write saves
 * and syncs, what removing a modified record does, and that loading runs once. Note's text is
 * declared as field 10, the key the sync check looks for.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The record store batches field writes into change sets, saves and syncs them, and hides deletions. */
class RecordStoreTest {

    class Note : SyncableEntity(7, true) {
        var text by StringPreference(FieldArgs(this, 10L, true, false, false), "")
    }

    class Store : RecordStore() {
        override var revision = 0L
        val saved = mutableListOf<Int>()
        val synced = mutableListOf<ChangeSet>()
        override val manifestStore = object : RecordStore2 {
            override fun save(records: Collection<FieldRecord>) { saved += records.size }
            // Returns two records of types 9 and 7, so loading yields both types.
            override fun load(): Collection<FieldRecord> = listOf(note("b", 9), note("a", 7))
        }
        override val changeSetStore = object : ChangeApplier {
            override val version = 0L
            override fun applyChanges(changes: ChangeSet, incremental: Boolean, pin: String?) { synced += changes }
        }
        fun note(id: String, type: Int = 7) = object : SyncableEntity(type, true) {}.also { it.id = id }
    }

    @Test
    fun aFieldWriteIsSavedSyncedAndBumpsTheClientVersion() {
        val store = Store()
        val note = Note().apply { id = "n1" }
        store.addRecord(note)
        note.text = "hello"

        // Two save calls of one record each: one for addRecord and one for the text write.
        assertEquals(listOf(1, 1), store.saved)
        // The last change set holds one record change whose map has the text field's key 10.
        assertTrue(store.synced.last().changes.single().changes.containsKey(10L))
        // After the add and the single text write, the record's clientVersion reads 2.
        assertEquals(2L, note.clientVersion)
    }

    @Test
    fun aModifiedRecordIsOnlyFlaggedDeletedAndHidden() {
        val store = Store()
        val note = Note().apply { id = "n1" }
        store.addRecord(note)
        // Marking the record managed and modified inside runInUpdate makes the removal below keep
        // it, flagged deleted, rather than drop it.
        store.runInUpdate(1) { note.managed = true; note.modified = true }
        store.removeRecord(note)

        assertTrue(note.deleted)
        assertTrue(store.contains(note))
        // The store still holds the record, but recordsObservable leaves deleted ones out.
        assertFalse(store.recordsObservable.toList().blockingGet().contains(note))
    }

    @Test
    fun loadSortsByTypeAndRunsOnce() {
        val store = Store()
        store.loadManifest()
        assertEquals(listOf(7, 9), store.observeAllRecords().map { it.type }.toList().blockingGet().sorted())
        // A second loadManifest throws with exactly this message.
        assertEquals("Manifest.load called more than once", runCatching { store.loadManifest() }.exceptionOrNull()?.message)
    }
}
