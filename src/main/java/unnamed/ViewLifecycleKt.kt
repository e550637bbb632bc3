package unnamed

import android.view.View
import io.reactivex.Observable

/** Ends the stream once the view is detached from its window. */
fun <T> Observable<T>.toViewLifecycle(view: View): Observable<T> = takeUntil(Observable.create<Unit> { emitter ->
    val listener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}
        override fun onViewDetachedFromWindow(v: View) = emitter.onNext(Unit)
    }
    view.addOnAttachStateChangeListener(listener)
    emitter.setCancellable { view.removeOnAttachStateChangeListener(listener) }
})
