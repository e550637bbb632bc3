package unnamed

/**
 * A presenter of the legacy screens: its screen binds it while resumed and detaches it on pause,
 * which disposes what it subscribed.
 */
abstract class Presenter<V> : BasePresenter<V>() {

    fun view(): V? = view

    fun attachedView(): V? = view

    open fun onResume() {
    }
}
