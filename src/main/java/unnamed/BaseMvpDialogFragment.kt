/*
 * Dialog fragment base that ties the presenter's view to the fragment's started state: onStart
 * attaches the fragment as the view and starts the presenter, and onStop detaches it.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

abstract class BaseMvpDialogFragment<V : BaseView2, P: BasePresenter2<V>> : DialogFragment(), BaseView2 {
    /**
     * Built on first access; an ActivityNavigator is set only when the activity is an AppCompatActivity.
     */
    val presenter: P by lazy {
        newPresenter().also {
            with(activity) {
                if (this is AppCompatActivity) {
                    it.setEnabler(ActivityNavigator(this))
                }
            }
        }
    }

    abstract fun newPresenter(): P

    override fun onStop() {
        super.onStop()
        presenter.detachView()
    }
    override fun onStart() {
        super.onStart()
        // The cast holds only if the subclass also implements V.
        @Suppress("UNCHECKED_CAST")
        presenter.attachViewIfChanged(this as V)
        presenter.start()
    }
}
