/*
 * An Rx operator folds source items into one accumulated value and emits that value at most once
 * per timer window. subscribeActual calls the initializer once as a check, then subscribes a
 * ThrottleScanObserver to the source. The first item of a window schedules emit on a scheduler
 * worker. emit hands the value downstream and restarts the fold from a fresh initializer result.
 * onComplete flushes any unsent value before completing. The lock on the observer itself guards
 * accumulated, pending and timer, while emitLock keeps the downstream calls from emit and
 * onComplete from overlapping.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.Exceptions
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.internal.disposables.EmptyDisposable
import io.reactivex.internal.functions.ObjectHelper
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit

/**
 * Folds upstream items with [accumulator] and emits the accumulated value once per [timeout] window,
 * starting a new window with the first item after an emission.
 */
class ObservableThrottleScan<T : Any, R : Any>(
        private val source: ObservableSource<T>,
        private val timeout: Long,
        private val timeUnit: TimeUnit,
        private val scheduler: Scheduler,
        private val initializer: () -> R,
        private val accumulator: (R, T) -> R
) : Observable<R>() {
    override fun subscribeActual(observer: Observer<in R>) {
        try {
            // The result is discarded; this call only lets a throwing initializer fail the
            // subscription before the source is subscribed.
            initializer()
        } catch (e: Throwable) {
            Exceptions.throwIfFatal(e)
            // The observer gets an onSubscribe with an empty disposable followed by onError, and
            // the source is never subscribed.
            EmptyDisposable.error(e, observer)
            return
        }

        source.subscribe(ThrottleScanObserver(observer, accumulator, initializer, timeout, timeUnit, scheduler))
    }

    private class ThrottleScanObserver<T : Any, R : Any>(
            private val downstream: Observer<in R>,
            private val accumulator: (R, T) -> R,
            private val initializer: () -> R,
            private val timeout: Long,
            private val timeUnit: TimeUnit,
            scheduler: Scheduler
    ) : Observer<T>, Disposable {
        private var upstream: Disposable? = null
        private var timer: Disposable? = null
        /**
         * Replaced in onSubscribe and after every emit, so the initializer runs several times
         * before the first item.
         */
        private var accumulated: R = initializer()
        private val worker: Scheduler.Worker = scheduler.createWorker()
        /**
         * True once an item has been folded since the last emit, so an empty window or a
         * completion without items sends nothing.
         */
        private var pending = false
        private var done: Boolean = false
        /**
         * Always taken before the lock on this, in both emit and onComplete, so the two lock
         * orders can never cross.
         */
        private val emitLock = Any()

        override fun onSubscribe(d: Disposable) {
            accumulated = initializer()

            // A second onSubscribe fails validation, which disposes the new disposable instead of
            // replacing upstream.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d
                downstream.onSubscribe(this)
            }
        }

        override fun onNext(t: T) {
            if (done) {
                return
            }

            synchronized(this) {
                val hasTimer = timer != null
                if (!hasTimer) {
                    // Example: with a 100 ms timeout and items at 0, 30 and 60 ms, the first item
                    // starts the timer and emit at 100 ms sends the fold of all three. An item at
                    // 130 ms then opens a window ending at 230 ms.
                    timer = worker.schedule(this::emit, timeout, timeUnit)
                }

                try {
                    val current = accumulated
                    val n = ObjectHelper.requireNonNull(accumulator(current, t), "The accumulator returned a null value")
                    accumulated = n
                } catch (e: Throwable) {
                    Exceptions.throwIfFatal(e)
                    // A throwing accumulator cancels the source and the pending timer before the
                    // error is reported, so no later emit runs.
                    upstream!!.dispose()
                    timer?.dispose()
                    this.onError(e)
                    return
                }

                pending = true
            }
        }

        override fun onError(t: Throwable) {
            if (done) {
                // After termination, later errors go to the global RxJava handler rather than
                // downstream.
                RxJavaPlugins.onError(t)
                return
            }

            done = true
            downstream.onError(t)
            timer?.dispose()
            worker.dispose()
        }

        override fun onComplete() {
            if (done) {
                return
            }

            synchronized(emitLock) {
                // done is checked again under the lock because a concurrent onNext or emit may
                // have changed state after the unlocked check.
                val flush: R? = synchronized(this) {
                    if (done) {
                        return
                    }
                    done = true
                    timer?.dispose()
                    // A value is flushed only if something was folded since the last emit;
                    // otherwise only onComplete is sent.
                    val v = if (pending) accumulated else null
                    pending = false
                    v
                }
                // Sent while holding emitLock, so the flush cannot overtake or interleave with an
                // emit already past its reset.
                if (flush != null) {
                    downstream.onNext(flush)
                }
                downstream.onComplete()
            }
            worker.dispose()
        }

        /**
         * Cancels the source, the window timer and the worker; isDisposed reports only the
         * source's state and is false before onSubscribe.
         */
        override fun dispose() {
            upstream?.dispose()
           timer?.dispose()
            worker.dispose()
        }

        override fun isDisposed(): Boolean = (upstream?.isDisposed ?: false)

        /**
         * Runs on the worker thread and takes the same lock as onNext, so the emit and the reset
         * cannot interleave with a fold. The value goes downstream once the lock is let go: a
         * downstream reading the database would otherwise wait on a batch whose changes wait on it.
         */
        fun emit() {
            synchronized(emitLock) {
                val emitted = synchronized(this) {
                    // A timer that fires after termination, or with nothing folded, sends nothing.
                    if (done || !pending) {
                        return
                    }
                    val emitted = accumulated
                    accumulated = initializer()
                    // Clearing the timer lets the next onNext schedule a new window.
                    timer = null
                    pending = false
                    emitted
                }
                downstream.onNext(emitted)
            }
        }
    }
}
