/*
 * repository() opens a new handle on BreakinDatabase on each call, so a second call acts as a
 * reopen of the same stored data. firstMatching waits up to five seconds for the first value that
 * passes a check. awaitLast polls a TestObserver for up to five seconds for a given last value.
 * The tests record attempts with times, pins, optional photo paths and a flag. They then check
 * ordering, the size limit, read state, stats, deletion and the cleanup work queued for photos.
 */
package unnamed

import androidx.work.WorkManager
import io.reactivex.Observable
import io.reactivex.observers.TestObserver
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Break-in alerts kept by BreakinRepository in BreakinDatabase, a Couchbase database in the files dir. */
@RunWith(RobolectricTestRunner::class)
class BreakinRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Defaults to the app's WorkManager; the second test passes its own instance so it can inspect
     * the queued cleanup work.
     */
    private fun repository(workManager: WorkManager = WorkManager.getInstance(context)) =
        BreakinRepository(BreakinDatabase().apply { open(context) }, workManager)

    private fun <T> Observable<T>.firstMatching(check: (T) -> Boolean): T =
        filter(check).timeout(5, TimeUnit.SECONDS).blockingFirst()

    private fun <T> TestObserver<T>.awaitLast(value: T) {
        val end = System.currentTimeMillis() + 5000
        // Polls every 10 ms; on timeout, the assert below reports the actual last value.
        while (values().lastOrNull() != value && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(value, values().last())
    }

    @Test
    fun recordsAttemptsNewestFirstMarksThemReadDeletesOneAndAReopenSeesTheRest() {
        val repository = repository()
        // Recorded out of time order (1000, 3000, 2000), so the newest-first listing tests
        // sorting, not insertion order.
        listOf(1000L, 3000L, 2000L).forEach { repository.recordBreakin(it, "pin$it", null, true).blockingAwait() }
        // Subscribed before markAllRead, so its first value is the unread count of 3.
        val unread = repository.observeUnreadCount().test()

        assertEquals(listOf("pin3000", "pin2000", "pin1000"), repository.observeAttempts().blockingFirst().map { it.attemptedPin })
        // The limit of 2 keeps the two newest attempts.
        assertEquals(listOf(3000L, 2000L), repository.observeAttempts(2).blockingFirst().map { it.timeCaptured })
        // Stats read (3, true) before marking as read, and (2, false) after marking as read and
        // deleting one.
        assertEquals(BreakinStats(3, true), repository.observeStats().blockingFirst())
        repository.markAllReadCompletable().blockingAwait()
        unread.awaitLast(0)
        assertEquals(3, unread.values().first())
        // The last entry of the newest-first list is the oldest, the 1000 attempt.
        val oldest = repository.observeAttempts().blockingFirst().last()
        repository.deleteAttemptsAsync(oldest).blockingAwait()

        val reopened = repository()
        assertEquals(listOf("pin3000" to true, "pin2000" to true), reopened.observeAttempts().blockingFirst().map { it.attemptedPin to it.isRead })
        // firstMatching skips earlier emissions until the count is 2.
        assertEquals(BreakinStats(2, false), reopened.observeStats().firstMatching { it.totalCount == 2 })
        unread.dispose()
    }

    @Test
    fun keepsTheNewestFifteenAndDeletesAPhotoOnlyWhenNoOtherAlertHoldsIt() {
        val workManager = WorkManager.getInstance(context)
        val repository = repository(workManager)
        (1L..15L).forEach { repository.recordBreakin(it, "$it", null, false).blockingAwait() }
        val shared = File(context.filesDir, "shared.jpg").apply { writeText("x") }
        val own = File(context.filesDir, "own.jpg").apply { writeText("y") }
        // Two alerts share one photo path, and a third has its own.
        repository.recordBreakin(16, "a", shared.path, false).blockingAwait()
        repository.recordBreakin(17, "b", shared.path, false).blockingAwait()
        repository.recordBreakin(18, "c", own.path, false).blockingAwait()

        val attempts = repository.observeAttempts().blockingFirst()
        // 18 attempts are recorded but the listing holds times 18 down to 4: fifteen are kept and
        // times 1 to 3 are dropped.
        assertEquals((18L downTo 4L).toList(), attempts.map { it.timeCaptured })
        // Deletes the 18 attempt, which has its own photo, and the 16 attempt, whose shared photo
        // is still held by 17.
        repository.deleteAttemptsAsync(attempts[0], attempts[2]).blockingAwait()
        fun cleanups(id: String) = workManager.getWorkInfosForUniqueWork("breakin_cleanup_$id").get().size
        // Cleanup work is named per attempt id: one entry for the own-photo alert and none for the
        // shared one.
        assertEquals(listOf(1, 0), listOf(cleanups(attempts[0].id), cleanups(attempts[2].id)))
        // 15 kept minus 2 deleted leaves 13.
        assertEquals(13, repository.countAll().blockingGet())
    }
}
