/*
 * Gives fragments a presenter that createPresenter builds on first access, bound to the view
 * lifecycle: attached when the view is created and detached when it is destroyed.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

abstract class PresenterFragment<V, P : BasePresenter<V>>(arguments: Bundle) : BaseFragment(arguments) {
    val presenter: P by LazyFactory.createSynchronizedLazy {
        createPresenter()
    }

    abstract fun createPresenter(): P

    fun setupToolbar(
        toolbar: Toolbar,
        @DrawableRes backIcon: Int,
    ) {
        toolbar.setNavigationIcon(ContextCompat.getDrawable(toolbar.context, backIcon))
        toolbar.setNavigationOnClickListener {
            // If the fragment has no activity, the click does nothing.
            activity?.onBackPressed()
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // The cast is unchecked, so a subclass must itself implement V.
        presenter.attach(this as V)
    }

    override fun onViewDestroyed(view: View) {
        super.onViewDestroyed(view)
        presenter.detachView()
    }
}
