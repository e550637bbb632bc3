/*
 * Holds retryable tasks in insertion order and tracks their item ids and batch ids. enqueue skips
 * tasks whose id is already tracked, stores the rest, publishes the task list and emits each batch
 * id it sees for the first time. removeTask publishes the smaller list and forgets a batch once
 * its last task is gone. Each task-list emission is debounced by five seconds and then passed to
 * retainPending, which drops tracked ids whose tasks have left the list.
 */
package unnamed

import android.annotation.SuppressLint
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
class TaskQueue {

    /**
     * mutableSetOf keeps insertion order, so peekTopTask returns the oldest task.
     */
    private val tasks = mutableSetOf<RetryableTask>()
    private val mediaIds = HashSet<String>()
    private val albumIds = HashSet<String>()

    private val tasksSubject = BehaviorRelay.createDefault(listOf<RetryableTask>())
    private val albumIdsSubject = BehaviorRelay.createDefault(setOf<String>())
    private val removedIdSubject = PublishRelay.create<String>()

    /**
     * A batch id is emitted again only after removeTask has cleared it.
     */
    private val emittedIds = HashSet<String>()

    init {
        tasksSubject.toSerialized()
            .toFlowable(BackpressureStrategy.LATEST)
            .observeOn(SchedulerProvider.scheduler())
            .debounce(5, TimeUnit.SECONDS)
            .subscribeBy(onError = Logger2::d, onNext = ::onTasksDebounced)
    }

    private fun onTasksDebounced(tasks: List<RetryableTask>) {
        retainPending(tasks)
    }

    @Synchronized
    fun enqueue(newTasks: List<RetryableTask>) {
        // Computed before the loop, so it holds the distinct new batch ids even when all their
        // tasks are skipped. For example, batches [a, a, b] with a already emitted gives [b].
        val trackedIds = newTasks.map { it.batchId }.distinct().filterNot { it in emittedIds }

        newTasks.forEach {
            when (it) {
                is ImportItem2 -> {
                    // return@forEach skips only this duplicate; it is neither stored nor
                    // published.
                    if (isTracked(it.importFile.uri)) return@forEach
                    mediaIds.add(it.importFile.uri)
                }
                is MediaTransferItem -> {
                    if (isTracked(it.mediaFile.id)) return@forEach
                    albumIds.add(it.mediaFile.id)
                    albumIdsSubject.accept(albumIds)
                }
            }
            // Tasks of any other type are stored without id tracking.
            tasks.add(it)
        }

        tasksSubject.accept(tasks.toList())
        trackedIds.forEach {
            emittedIds.add(it)
            removedIdSubject.accept(it)
        }
    }

    @Synchronized
    fun retainPending(pending: List<RetryableTask>) {
        pending.mapNotNull {
            when (it) {
                is ImportItem2 -> it.importFile.uri
                is MediaTransferItem -> it.mediaFile.id
                else -> null
            }
        }.toSet().let {
            mediaIds.retainAll(it)
            // retainAll returns true only when it removed something.
            if (albumIds.retainAll(it)) { // Emit only when something was removed.
                albumIdsSubject.accept(albumIds)
            }
        }
    }

    fun countByType(): Pair<Int, Int> = synchronized(this) {
        // Returns imports first, then the rest; for example, 3 tasks with 1 import gives 1 to 2.
        if (tasks.isEmpty()) return@synchronized 0 to 0

        val total = tasks.size
        val importCount = tasks.count { it is ImportItem2 }
        importCount to total - importCount
    }

    fun getTasks(): Set<RetryableTask> = synchronized(this) { tasks.toSet() }

    @Synchronized
    fun isTracked(identifier: String): Boolean = mediaIds.contains(identifier) || albumIds.contains(identifier)

    @Synchronized
    fun hasTasks(): Boolean = tasks.isNotEmpty()

    @Synchronized
    fun hasNoTaskForBatch(batchId: String): Boolean = tasks.none { it.batchId == batchId }

    @Synchronized
    fun refreshTask(task: RetryableTask) {
        // Removing and then re-adding moves the task to the end of the order.
        tasks.remove(task)
        tasks.add(task)
    }

    fun observeRemovedIds(): Flowable<String> = removedIdSubject.toFlowable(BackpressureStrategy.LATEST)

    @Synchronized
    fun peekTopTask(): RetryableTask? = tasks.firstOrNull()

    @Synchronized
    fun removeTask(task: RetryableTask) {
        // An unknown task causes no emission and no batch bookkeeping.
        if (!tasks.remove(task)) return

        tasksSubject.accept(tasks.toList())
        if (tasks.none { it.batchId == task.batchId }) { // No other tasks for the same batch.
            emittedIds.remove(task.batchId)
        }
    }

    fun observeTasks(): Flowable<List<RetryableTask>> = tasksSubject.toSerialized().toFlowable(BackpressureStrategy.LATEST)
}
