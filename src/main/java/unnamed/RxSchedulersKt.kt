/*
 * Helpers that run a block on a given Scheduler and return the Disposable, so the caller can
 * cancel work that is pending or repeating.
 */
package unnamed

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

fun runOnScheduler(scheduler: Scheduler, block: (() -> Unit)): Disposable{
    return Completable.complete().observeOn(scheduler).subscribe { block() }
}
fun runDelayed(delay: Long, timeUnit: TimeUnit, scheduler: Scheduler, block: (() -> Unit)): Disposable{
    return Completable.timer(delay, timeUnit).observeOn(scheduler).subscribe { block() }
}

/**
 * The initial delay is 0, so the first tick fires at once with 0 and the counter then rises by one
 * each period.
 */
fun runPeriodically(period: Long, timeUnit: TimeUnit, scheduler: Scheduler, block: ((Long) -> Unit)): Disposable{
    return Observable.interval(0,period, timeUnit).observeOn(scheduler).subscribe { block.invoke(it) }
}
