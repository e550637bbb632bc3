package unnamed

import com.trello.rxlifecycle3.LifecycleProvider
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

// The RxUtils2 helpers under the short names the presenters use: delivered on the main thread,
// errors logged, the subscription kept in disposables.

fun <T> Observable<T>.subscribeTracked(disposables: CompositeDisposable, onNext: (T) -> Unit): Disposable =
    subscribeObservableNextTracked(disposables, onNext)

fun <T> Flowable<T>.subscribeTracked(disposables: CompositeDisposable, onNext: (T) -> Unit): Disposable =
    subscribeFlowableTracked(disposables, onNext)

fun <T> Single<T>.subscribeTracked(disposables: CompositeDisposable, onSuccess: (T) -> Unit): Disposable =
    subscribeSingleTracked(disposables, onSuccess)

fun Completable.completableTracked(disposables: CompositeDisposable, onComplete: () -> Unit): Disposable =
    subscribeCompletableTracked(disposables, onComplete = onComplete)

fun Completable.completableTrackedWithError(disposables: CompositeDisposable, onError: (Throwable) -> Unit, onComplete: () -> Unit): Disposable =
    subscribeCompletableTracked(disposables, onError, onComplete)

fun Completable.subscribeTracked(disposables: CompositeDisposable, onComplete: () -> Unit = {}): Disposable =
    subscribeCompletableTracked(disposables, onComplete = onComplete)

/** Runs off the main thread and forgets the result; errors are logged. */
fun Completable.subscribeAndForget(): Disposable =
    subscribeOn(SchedulerProvider.background()).subscribe({}, { ErrorLogger.e(it) })

/** Runs off the main thread and delivers the value on it while [scope] is alive. */
fun <T> Single<T>.subscribeWithScope(scope: LifecycleProvider<*>, onSuccess: (T) -> Unit): Disposable =
    observeOnMainSingle().compose(scope.bindToLifecycle<T>()).subscribe(onSuccess) { ErrorLogger.e(it) }
