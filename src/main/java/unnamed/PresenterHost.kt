package unnamed

/**
 * Base class for views that host a presenter, which is created lazily and is attached to
 * and detached from this view.
 *
 * @param <P> A class which extends BasePresenter of type V (the valid class which is able to host P)
 */
abstract class PresenterHost<V, P : BasePresenter<V>> : BasePrivateFragment() {
    /**
     * Built on first access, not at construction. Kotlin's default lazy lock makes createPresenter
     * run only once.
     */
    private val presenterLazy: Lazy<P> = lazy {
        createPresenter()
    }

    val presenter: P
        get() = presenterLazy.value

    /**
     * Attaches after the base class; the unchecked cast assumes this host really is a V.
     */
    override fun onAttach() {
        super.onAttach()

        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V)
    }

    /**
     * If the presenter was never accessed, this line creates it just to detach it.
     */
    override fun onDetach() {
        super.onDetach()
        presenter.detach()
    }

    /**
     * Creates the presenter; called once, the first time [presenter] is accessed.
     *
     * @return New presenter instance
     */
    abstract fun createPresenter(): P
}
