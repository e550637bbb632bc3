/*
 * Dialog base that creates its presenter on first use, hands it an ActivityNavigator, and ties it
 * to the window: attaching to the window attaches this dialog as the view, detaching detaches it.
 * While detached, the dialog is added to the activity's ListenerRegistry when the activity is one,
 * and is removed again on attach. Subclasses must implement V, since onResume casts this to V
 * unchecked.
 */
package unnamed

import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog

abstract class MvpDialog<V, P>(
        private val activity: AppCompatActivity,
        @StyleRes theme: Int,
) : AppCompatDialog(activity, theme), BaseView3, Pausable where V : BaseView3, P : BasePresenter<V> {

    private val presenterHolder = unsafeLazy(::buildPresenter)

    val presenter: P
        get() = presenterHolder.let {
            @Suppress("UNCHECKED_CAST")
            it.value as P
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onResume()
        (activity as? ListenerRegistry)?.removeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onPause()
        (activity as? ListenerRegistry)?.addListener(this)
    }

    override fun onPause() {
        presenter.detachView()
    }

    override fun onResume() {
        @Suppress("UNCHECKED_CAST")
        presenter.attachViewIfChanged(this as V)
    }

    private fun buildPresenter() = createPresenter().apply {
        setEnabler(ActivityNavigator(activity))
    }

    protected abstract fun createPresenter(): P
}
