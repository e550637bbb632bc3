/*
 * Wraps RxJava 2 streams so work is subscribed on SchedulerProvider.background() and results
 * arrive on the Android main thread. It then subscribes them with callbacks whose errors default
 * to ErrorLogger.e. The four observeOnMain* functions are the base, and most subscribe helpers
 * call them before subscribing. The Tracked and AndTrack variants also add the returned Disposable
 * to the caller's CompositeDisposable, so one clear or dispose cancels them together. The
 * remaining helpers reshape streams, and the RxUtils2 object forwards to the extensions with the
 * source as first argument.
 */
package unnamed

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

// When true, the observeOnMain* helpers return the stream without switching schedulers.
@JvmField
var skipSchedulers = false

/**
 * skipSchedulers is read when the wrapper is built, not when it is subscribed, so changing it
 * later does not affect streams already wrapped; the other three stream types repeat this shape.
 */
fun Completable.observeOnMainCompletable(): Completable {
    if (skipSchedulers) {
        return this
    }
    return subscribeOn(SchedulerProvider.background()).observeOn(AndroidSchedulers.mainThread())
}

fun <T> Flowable<T>.observeOnMainFlowable(): Flowable<T> {
    if (skipSchedulers) {
        return this
    }
    return subscribeOn(SchedulerProvider.background()).observeOn(AndroidSchedulers.mainThread())
}

fun <T> Observable<T>.observeOnMainObservable(): Observable<T> {
    if (skipSchedulers) {
        return this
    }
    return subscribeOn(SchedulerProvider.background()).observeOn(AndroidSchedulers.mainThread())
}

fun <T> Single<T>.observeOnMainSingle(): Single<T> {
    if (skipSchedulers) {
        return this
    }
    return subscribeOn(SchedulerProvider.background()).observeOn(AndroidSchedulers.mainThread())
}

/**
 * Errors are logged and swallowed rather than reaching the caller. If the composite is already
 * disposed, RxJava's add disposes the new subscription at once.
 */
fun <T> Single<T>.subscribeSingleTracked(disposables: CompositeDisposable, onSuccess: (T) -> Unit): Disposable {
    val disposable = observeOnMainSingle().subscribe(onSuccess) { ErrorLogger.e(it) }
    disposables.add(disposable)
    return disposable
}

fun <T> Single<T>.subscribeSingleTrackedWithCallbacks(
    disposables: CompositeDisposable,
    onSuccess: ((T) -> Unit) = {},
    onError: (Throwable) -> Unit = { ErrorLogger.e(it) },
    onComplete: (() -> Unit) = {}
): Disposable {
    // onComplete runs after onSuccess or after onError, whichever fires, so shared cleanup belongs
    // there; with the defaults an error is logged and then the empty onComplete runs.
    val disposable = this.observeOnMainSingle().subscribe(
        { onSuccess(it); onComplete() },
        { onError(it); onComplete() }
    )
    disposables.add(disposable)
    return disposable
}

/**
 * Not added to any composite: the caller holds the only Disposable and must dispose it.
 */
fun <T> Single<T>.subscribeSingle(onSuccess: (T) -> Unit): Disposable = observeOnMainSingle().subscribe(onSuccess) { ErrorLogger.e(it) }

fun <T> Single<T>.subscribeSingleWithErrorHandler(
    onSuccess: (T) -> Unit,
    onError: (Throwable) -> Unit
): Disposable = observeOnMainSingle().subscribe(onSuccess, onError)

fun Completable.subscribeCompletableTracked(
    disposables: CompositeDisposable,
    onError: (Throwable) -> Unit = { ErrorLogger.e(it) },
    onComplete: (() -> Unit) = {}
): Disposable {
    // subscribeBy takes onError before onComplete, which is the order passed here positionally.
    val disposable = observeOnMainCompletable().subscribeBy(onError, onComplete)
    disposables.add(disposable)
    return disposable
}

fun <T> Observable<T>.subscribeObservableTracked(
    disposables: CompositeDisposable,
    onNext: (T) -> Unit,
    onError: (Throwable) -> Unit,
    onComplete: (() -> Unit) = {}
): Disposable = observeOnMainObservable().subscribe(onNext, onError, onComplete).also { disposables.add(it) }

fun <T> Observable<T>.subscribeObservable(onNext: (T) -> Unit): Disposable =
    observeOnMainObservable().subscribe(onNext) { ErrorLogger.e(it) }

fun <T> Observable<T>.subscribeObservableWithErrorHandler(
    onNext: (T) -> Unit,
    onError: (Throwable) -> Unit
): Disposable = observeOnMainObservable().subscribe(onNext, onError)

/**
 * Unlike the Tracked helpers, this neither switches schedulers nor passes an error callback, so
 * RxJava 2 sends any error to RxJavaPlugins.onError; the Observable form below behaves the same.
 */
fun <T> Single<T>.subscribeSingleAndTrack(
    disposables: CompositeDisposable,
    onSuccess: (T) -> Unit
): Disposable = subscribe(onSuccess).also { disposables.add(it) }

fun <T> Observable<T>.subscribeObservableAndTrack(
    disposables: CompositeDisposable,
    onSuccess: (T) -> Unit
): Disposable = subscribe(onSuccess).also { disposables.add(it) }

fun <T> Flowable<T>.subscribeFlowableTracked(disposables: CompositeDisposable, onNext: (T) -> Unit): Disposable {
    return observeOnMainFlowable().subscribe(onNext) { ErrorLogger.e(it) }.also { disposables.add(it) }
}

fun <T> Observable<T>.subscribeObservableNextTracked(disposables: CompositeDisposable, onNext: (T) -> Unit): Disposable {
    return observeOnMainObservable().subscribe(onNext) { ErrorLogger.e(it) }.also { disposables.add(it) }
}


fun Completable.subscribeCompletable(onComplete: () -> Unit): Disposable =
    subscribeCompletableWithError(onComplete) { ErrorLogger.e(it) }

fun Completable.subscribeCompletableWithError(onComplete: () -> Unit, onError: (Throwable) -> Unit): Disposable =
    observeOnMainCompletable().subscribeBy(onError, onComplete)

/**
 * Each emitted collection is mapped element by element into a new List, and an empty collection
 * yields an empty list. The NotNull form drops null results, so [1, 2, 3] with a mapper returning
 * null for 2 yields two items.
 */
fun <T, R> Single<out Collection<T>>.mapListSingle(mapper: (T) -> R): Single<List<R>> = map { it.map(mapper) }
fun <T, R> Observable<out Collection<T>>.mapListObservable(mapper: (T) -> R): Observable<List<R>> = map { it.map(mapper) }
fun <T, R : Any> Single<out Collection<T>>.mapNotNullListSingle(mapper: (T) -> R?): Single<List<R>> = map { it.mapNotNull(mapper) }


fun <T : Any, R : Any> Observable<T>.accumulateOverTime(
    timePeriod: Long,
    timeUnit: TimeUnit,
    scheduler: Scheduler,
    initializer: () -> R,
    accumulator: (R, T) -> R
): Observable<R> {
    return ObservableThrottleScan(
        this,
        timePeriod,
        timeUnit,
        scheduler,
        initializer,
        accumulator
    )
}


/**
 * Completion needs no action here; only errors are handled, by logging.
 */
fun Completable.subscribeCompletableOnMain(): Disposable {
    return observeOnMainCompletable().subscribeBy(
        onError = { ErrorLogger.e(it) },
        onComplete = {})
}

/**
 * Pairs items by position and ends with the shorter source: a, b, c zipped with 1, 2 gives (a, 1)
 * and (b, 2).
 */
fun <T : Any, R : Any> Flowable<T>.zipFlowables(other: Flowable<R>): Flowable<Pair<T, R>> = Flowables.zip(this, other)


/**
 * concatMap subscribes to one delayed inner Flowable at a time, so with the defaults, items that
 * are all ready at once come out about 20, 40 and 60 ms after subscription. delay without a
 * scheduler argument emits on the computation scheduler.
 */
fun <T> Flowable<T>.delayEachItem(delay: Long = 20, unit: TimeUnit = TimeUnit.MILLISECONDS): Flowable<T> =
    concatMap { item -> Flowable.just(item).delay(delay, unit) }

// The source-first forms of these helpers are in RxSourceTracking.kt.

/** The helpers above under the static names their Java-style callers use. */
object RxUtils2 {
    /**
     * Logs errors and is not tracked, so the caller must dispose the result.
     */
    @JvmStatic
    fun <T> subscribeNext(source: Observable<T>, onNext: (T) -> Unit): Disposable = source.subscribeObservable(onNext)

    @JvmStatic
    fun <T> subscribeSingleTracked(source: Single<T>, disposables: CompositeDisposable, onSuccess: (T) -> Unit): Disposable =
        source.subscribeSingleTracked(disposables, onSuccess)

    /**
     * onComplete is passed by name because the extension's second parameter is onError; errors
     * keep the default logging.
     */
    @JvmStatic
    fun subscribeCompletableTracked(source: Completable, disposables: CompositeDisposable, onComplete: () -> Unit): Disposable =
        source.subscribeCompletableTracked(disposables, onComplete = onComplete)

    @JvmStatic
    fun <T> subscribeObservableNextTracked(source: Observable<T>, disposables: CompositeDisposable, onNext: (T) -> Unit): Disposable =
        source.subscribeObservableNextTracked(disposables, onNext)

    @JvmStatic
    fun <T> subscribeFlowableTracked(source: Flowable<T>, disposables: CompositeDisposable, onNext: (T) -> Unit): Disposable =
        source.subscribeFlowableTracked(disposables, onNext)

    @JvmStatic
    fun subscribeCompletableOnMain(source: Completable): Disposable = source.subscribeCompletableOnMain()
}
