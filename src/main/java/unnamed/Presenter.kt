package unnamed

import androidx.annotation.CallSuper
import io.reactivex.disposables.CompositeDisposable

/**
 * A presenter of the legacy screens: its screen binds it while resumed and detaches it on pause,
 * which disposes what it subscribed.
 */
abstract class Presenter<V> {

    var view: V? = null
        private set

    val disposables = CompositeDisposable()

    fun view(): V? = view

    fun attachedView(): V? = view

    /** Called by the screen with itself; goes on to [attachView]. */
    @CallSuper
    open fun bindView(view: V) {
        attachView(view)
    }

    @CallSuper
    open fun attachView(view: V) {
        this.view = view
    }

    @CallSuper
    open fun detachView() {
        view = null
        disposables.clear()
    }

    /** Called once the screen is unlocked and bound. */
    open fun load() {
    }

    open fun onResume() {
    }
}
