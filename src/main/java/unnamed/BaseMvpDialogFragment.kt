package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

abstract class BaseMvpDialogFragment<V : BaseView2, P: BasePresenter2<V>> : DialogFragment(), BaseView2 {
    /**
     * Built on first access; an ActivityNavigator is set only when L9() is an AppCompatActivity.
     */
    val presenter: P by lazy {
        newPresenter().also {
            with(L9()) {
                if (this is AppCompatActivity) {
                    it.setEnabler(ActivityNavigator(this))
                }
            }
        }
    }

    abstract fun newPresenter(): P

    override fun O6() {
        super.O6()
        presenter.detachView()
    }
    override fun p7() {
        super.p7()
        presenter.attachViewIfChanged(this)
        // The view is attached before start is called.
        presenter.start()
    }
}
