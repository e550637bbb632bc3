/*
 * Wraps RxLifecycle so that streams stop when a screen's lifecycle or a view's attachment ends.
 * Each helper returns the composed stream, and the caller still has to subscribe to it.
 */
package unnamed

import android.view.View
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.android.RxLifecycleAndroid
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

/** Subscriptions that end with a screen's lifecycle or a view's detach. */
object RxUtils {
    /**
     * bindToLifecycle ends the stream at the lifecycle event that mirrors the one current when it
     * is applied.
     */
    @JvmStatic
    fun <T> bindObservable(source: Observable<T>, lifecycle: LifecycleProvider<*>): Observable<T> =
        source.compose(lifecycle.bindToLifecycle())

    @JvmStatic
    fun <T> bindFlowable(source: Flowable<T>, lifecycle: LifecycleProvider<*>): Flowable<T> =
        source.compose(lifecycle.bindToLifecycle())

    /**
     * Ends the stream when the view is detached from its window.
     */
    @JvmStatic
    fun <T> untilDetached(source: Single<T>, view: View): Single<T> = source.compose(RxLifecycleAndroid.bindView(view))

    @JvmStatic
    fun <T> untilDetached(source: Flowable<T>, view: View): Flowable<T> = source.compose(RxLifecycleAndroid.bindView(view))

    /** Errors are logged rather than left unhandled. */
    @JvmStatic
    fun <T> subscribeSafely(source: Single<T>, onSuccess: (T) -> Unit): Disposable = source.subscribeSingle(onSuccess)
}
