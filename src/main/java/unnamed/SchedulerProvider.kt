package unnamed

import android.os.Handler
import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The schedulers the code runs its work on: io (disk and network, under several names), computation
 * and the main thread.
 */
object SchedulerProvider {
    @JvmStatic fun io(): Scheduler = Schedulers.io()
    @JvmStatic fun background(): Scheduler = io()
    @JvmStatic fun backgroundScheduler(): Scheduler = io()
    @JvmStatic fun scheduler(): Scheduler = io()
    @JvmStatic fun syncScheduler(): Scheduler = io()
    @JvmStatic fun disk(): Scheduler = io()
    @JvmStatic fun network(): Scheduler = io()
    @JvmStatic fun worker(): Scheduler = io()
    @JvmStatic fun computation(): Scheduler = Schedulers.computation()
    @JvmStatic fun mainThread(): Scheduler = AndroidSchedulers.mainThread()
    @JvmStatic fun main(): Scheduler = mainThread()

    /** Runs tasks on the main thread (for Task listeners). */
    @JvmStatic fun mainExecutor(): Executor = Executor { Handler(Looper.getMainLooper()).post(it) }

    @JvmStatic fun executorService(): ExecutorService = Executors.newSingleThreadExecutor()
}
