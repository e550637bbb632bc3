/*
 * Presenter base for PrivateActivity screens. The presenter outlives configuration changes and
 * holds this activity as its view from onResume until onPause, and each onResumeUnlocked binds the
 * view and starts loading.
 */
package com.galtetor.app.base.mvp

import com.galtetor.app.base.view.PrivateActivity
import unnamed.BasePresenter
import unnamed.LazyFactory

abstract class BasePresenterPrivateActivity<V, out P : BasePresenter<V>> : PrivateActivity() {
    // Reuses the presenter retained across configuration changes, else creates a new one
    @Suppress("UNCHECKED_CAST")
    val presenter: P by LazyFactory.createSynchronizedLazy {
        (lastCustomNonConfigurationInstance as? P) ?: createPresenter()
    }

    abstract fun createPresenter(): P

    @Suppress("UNCHECKED_CAST")
    override fun onRetainCustomNonConfigurationInstance(): P {
        // Returning it here lets the recreated activity's lazy property find it rather than build
        // a new one.
        return presenter
    }

    override fun onPause() {
        super.onPause()
        presenter.detachView()
    }

    override fun onResume() {
        super.onResume()
        @Suppress("UNCHECKED_CAST")
        presenter.attachViewIfChanged(this as V)
    }

    /**
     * bindView and load run only on this path, not in onResume, and bindView always comes before
     * load.
     */
    override fun onResumeUnlocked() {
        super.onResumeUnlocked()
        @Suppress("UNCHECKED_CAST")
        presenter.bindView(this as V)
        presenter.load()
    }
}
