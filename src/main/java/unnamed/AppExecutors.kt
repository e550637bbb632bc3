/*
 * Hands out app-wide executors and RxJava schedulers, each created on first access and then reused
 * for the life of the process. Every cached one except the UI scheduler runs on its own single
 * thread, so tasks sent to the same one run one at a time in submission order. The DB scheduler is
 * built on the DB executor, so both feed one thread, while createExecutor builds a fresh executor
 * on every call.
 */
package unnamed

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Lazily created single-thread [Executor]s and [Scheduler]s.
 */
object AppExecutors {
    /**
     * Kotlin lazy uses synchronized initialization by default, so concurrent first reads still
     * build only one instance per field.
     */
    private val ioSchedulerLazy = lazy { createIoScheduler() }
    private val computationSchedulerLazy = lazy { createComputationScheduler() }
    private val diskExecutorLazy = lazy { createDiskExecutor() }
    private val uiSchedulerLazy = lazy { createUiScheduler() }
    private val networkExecutorLazy = lazy { createNetworkExecutor() }
    private val dbExecutorLazy = lazy { createDbExecutor() }
    private val dbSchedulerLazy = lazy { createDbScheduler() }
    private val backgroundSchedulerLazy = lazy { createBackgroundScheduler() }

    private fun createNetworkExecutor(): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }

    private fun createDbExecutor(): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }

    /**
     * Reading dbExecutor here forces that lazy first, so Rx work on dbScheduler is serialized with
     * tasks posted directly to dbExecutor.
     */
    private fun createDbScheduler(): Scheduler {
        return Schedulers.from(dbExecutor)
    }

    private fun createIoScheduler(): Scheduler {
        return Schedulers.from(Executors.newSingleThreadExecutor())
    }

    private fun createComputationScheduler(): Scheduler {
        return Schedulers.from(Executors.newSingleThreadExecutor())
    }

    private fun createDiskExecutor(): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }

    private fun createBackgroundScheduler(): Scheduler {
        return Schedulers.from(Executors.newSingleThreadExecutor())
    }

    private fun createUiScheduler(): Scheduler {
        return Schedulers.from(SchedulerProvider.mainExecutor())
    }

    /**
     * Not cached: each call starts another single-thread executor that this object keeps no
     * reference to.
     */
    fun createExecutor(): Executor {
        return Executors.newSingleThreadExecutor()
    }

    val networkExecutor: Executor
        get() = networkExecutorLazy.value

    val dbExecutor: Executor
        get() = dbExecutorLazy.value

    val dbScheduler: Scheduler
        get() = dbSchedulerLazy.value

    val ioScheduler: Scheduler
        get() = ioSchedulerLazy.value

    val computationScheduler: Scheduler
        get() = computationSchedulerLazy.value

    val diskExecutor: Executor
        get() = diskExecutorLazy.value

    val backgroundScheduler: Scheduler
        get() = backgroundSchedulerLazy.value

    val uiScheduler: Scheduler
        get() = uiSchedulerLazy.value
}
