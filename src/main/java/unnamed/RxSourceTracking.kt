/*
 * Gives each tracked subscription helper a form that takes the source as its first parameter, for
 * call sites that do not use receiver syntax. Every function forwards to the extension of the same
 * or a matching name and returns its Disposable.
 */
package unnamed

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

// The tracked subscriptions of RxUtils2 with the source as first argument, as the presenters call
// them: delivered on the main thread, errors logged unless handled, kept in disposables.

fun <T> subscribeSingleTracked(source: Single<T>, disposables: CompositeDisposable, onSuccess: (T) -> Unit): Disposable =
    source.subscribeSingleTracked(disposables, onSuccess)

/**
 * Takes an extra error callback for callers that react to a failure themselves.
 */
fun <T> subscribeSingleTrackedWithCallbacks(source: Single<T>, disposables: CompositeDisposable, onSuccess: (T) -> Unit,
                                            onError: (Throwable) -> Unit): Disposable =
    source.subscribeSingleTrackedWithCallbacks(disposables, onSuccess, onError)

/**
 * Makes the same call as subscribeSingleTrackedWithCallbacks, so both names reach one
 * implementation.
 */
fun <T> subscribeSingleTrackedWithError(source: Single<T>, disposables: CompositeDisposable, onSuccess: (T) -> Unit,
                                        onError: (Throwable) -> Unit): Disposable =
    source.subscribeSingleTrackedWithCallbacks(disposables, onSuccess, onError)

fun <T> subscribeObservableNextTracked(source: Observable<T>, disposables: CompositeDisposable, onNext: (T) -> Unit): Disposable =
    source.subscribeObservableNextTracked(disposables, onNext)

/**
 * onComplete defaults to doing nothing.
 */
fun <T> subscribeObservableTracked(source: Observable<T>, disposables: CompositeDisposable, onNext: (T) -> Unit,
                                   onError: (Throwable) -> Unit, onComplete: () -> Unit = {}): Disposable =
    source.subscribeObservableTracked(disposables, onNext, onError, onComplete)

/**
 * Passes ErrorLogger.e as the error handler, so errors are logged while onNext and onComplete
 * still run as given.
 */
fun <T> subscribeObservableTrackedWithCallbacks(source: Observable<T>, disposables: CompositeDisposable, onNext: (T) -> Unit,
                                                onComplete: () -> Unit): Disposable =
    source.subscribeObservableTracked(disposables, onNext, { ErrorLogger.e(it) }, onComplete)

fun <T> subscribeFlowableTracked(source: Flowable<T>, disposables: CompositeDisposable, onNext: (T) -> Unit): Disposable =
    source.subscribeFlowableTracked(disposables, onNext)

/**
 * The defaults let callers give only onComplete, only onError, or neither; when onError is left
 * out, errors are logged.
 */
fun subscribeCompletableTracked(source: Completable, disposables: CompositeDisposable,
                                onError: (Throwable) -> Unit = { ErrorLogger.e(it) }, onComplete: () -> Unit = {}): Disposable =
    source.subscribeCompletableTracked(disposables, onError, onComplete)
