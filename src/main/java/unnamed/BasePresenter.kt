package unnamed

import androidx.annotation.CallSuper
import io.reactivex.disposables.CompositeDisposable

open class BasePresenter<V> {

    var view: V? = null
        private set
    var started = false
        private set
    var enabler: Navigator = NoOpNavigator()
    /** The presenters read [enabler] under this name too. */
    val navigator: Navigator get() = enabler

    val disposables = CompositeDisposable()
    private val pendingActions = mutableListOf<(V) -> Unit>()

    @CallSuper
    open fun attachView(view: V) {
        this.view = view
        this.enabler.setEnabled(true)
        // Queued blocks run in the order they were added, after the view is set and the navigator
        // is enabled. The queue is then cleared so each block runs once.
        pendingActions.forEach { it(view) }
        pendingActions.clear()
    }

    fun attachViewIfChanged(view: V) {
        // Compared with equals, so attaching the same view again does not repeat the attach steps.
        if (this.view != view) {
            attachView(view)
        }
    }

    @CallSuper
    open fun detachView() {
        this.view = null
        this.disposables.clear()
        this.enabler.setEnabled(false)
        pendingActions.clear()
        // Detaching resets started, so start() has to be called again after the next attach.
        started = false
    }

    @CallSuper
    open fun start() {
        started = true
    }

    /** The view as the legacy screens read it. */
    fun currentView(): V? = view

    /** Accessor forms some screens call. */
    @JvmName("viewOrNull")
    fun getView(): V? = view

    @JvmName("startedNow")
    fun isStarted(): Boolean = started

    @JvmName("useNavigator")
    fun setEnabler(navigator: Navigator) {
        enabler = navigator
    }

    fun attach(view: V) = attachView(view)

    fun detach() = detachView()

    /**
     * The legacy screens bind once unlocked, after onResume attached the same view: binding is
     * that attach, and the screen's own bind steps run in the overrides.
     */
    @CallSuper
    open fun bindView(view: V) {
        attachViewIfChanged(view)
    }

    /** Run by the legacy screens after [bindView]; screens that load data override it. */
    open fun load() {
    }

    open fun onViewShown() {
    }

    /**
     * If a view is attached, the block runs at once. Otherwise it waits for the next attachView,
     * and detachView throws it away.
     */
    fun whenViewAttached(block: (V) -> Unit) {
        val current = view
        if (current != null) {
            block(current)
        }
        else {
            pendingActions.add(block)
        }
    }

    /**
     * Invokes [onFeatureActive] when the current session has the given [accountFeature].
     */
    fun requirePremium(accountFeature: AccountFeature,
                       source: String? = null,
                       onFeatureActive: () -> Unit = {}) {
        PremiumFeatureGate.requireFeature(disposables, accountFeature, source, enabler, onFeatureActive)
    }

    /**
     * Invokes [onFeatureActive] when the current session has the given [accountFeature],
     * otherwise [onFeatureMissing].
     */
    fun requirePremium(accountFeature: AccountFeature,
                       source: String? = null,
                       onFeatureActive: () -> Unit = {},
                       onFeatureMissing: () -> Unit) {
        PremiumFeatureGate.requireFeatureOrElse(disposables, accountFeature, source, enabler, onFeatureActive, onFeatureMissing)
    }
}
