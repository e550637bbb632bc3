package unnamed

import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Tasks kept in a file, so queued work survives the process. Each task is stored as the map of
 * [BaseTask.toMap] and rebuilt by [createTask].
 */
abstract class PersistentQueue<T : BaseTask>(private val file: File) {

    private val tasks = mutableListOf<T>()
    private val deferred = mutableSetOf<T>()
    private var started = false

    abstract fun createTask(map: Map<Long, @JvmSuppressWildcards Any>): T?

    abstract fun runQueue()

    /** Reads the stored tasks the first time; from then on the queue runs. */
    @Synchronized
    fun prepare() {
        if (started) return
        started = true
        if (file.isFile) {
            @Suppress("UNCHECKED_CAST")
            val stored = runCatching { ObjectInputStream(file.inputStream()).use { it.readObject() as List<Map<Long, Any>> } }
                .onFailure { Logger2.e(it, "Could not read the task queue") }
                .getOrDefault(emptyList())
            tasks.addAll(stored.mapNotNull(::createTask))
        }
    }

    /** Queues [newTasks] and runs the queue. */
    fun execute(newTasks: Collection<T>) {
        synchronized(this) {
            tasks.addAll(newTasks)
            deferred.clear()
            save()
        }
        runQueue()
    }

    @Synchronized fun getTasks(): List<T> = tasks.toList()

    @Synchronized fun size() = tasks.size

    fun hasStarted() = started

    /** The next task of this run; a requeued task waits for the next run. */
    @Synchronized fun nextTask(): T? = tasks.firstOrNull { it !in deferred }

    @Synchronized fun remove(task: T) {
        tasks.remove(task)
        deferred.remove(task)
        save()
    }

    @Synchronized fun requeue(task: T) {
        deferred.add(task)
    }

    private fun save() {
        runCatching {
            file.parentFile?.mkdirs()
            ObjectOutputStream(file.outputStream()).use { out -> out.writeObject(ArrayList(tasks.map { HashMap(it.toMap()) })) }
        }.onFailure { Logger2.e(it, "Could not store the task queue") }
    }
}
