package unnamed

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** The schedulers blocks are handed to by [runTask] and [postTask]. */
object SchedulerType {
    @JvmStatic fun background(): Scheduler = SchedulerProvider.background()
}

/** Runs [task] on [scheduler]. */
fun runTask(task: () -> Unit, scheduler: Scheduler): Disposable = scheduler.scheduleDirect(task)

/**
 * Posts [task] to the main thread, leaving [from] (the scheduler of the work that asks for it)
 * first, so UI updates of background work arrive in order.
 */
fun postTask(task: () -> Unit, from: Scheduler): Disposable =
    from.scheduleDirect { AndroidSchedulers.mainThread().scheduleDirect(task) }
