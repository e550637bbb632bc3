/*
 * Gives each fragment a presenter built lazily from its own createPresenter, attaching the
 * fragment as the presenter's view on every resume and detaching it on every pause. Permission
 * requests go through the host activity's helper when the host is one of the two presenter
 * activity types, otherwise through a new manager bound to the host.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity

abstract class BasePresenterFragment<V : BaseView2, P : BasePresenter2<V>> : Fragment(),
    BaseView2 {

    /**
     * Built on first access, which needs an attached activity because buildPresenter calls
     * requireActivity.
     */
    val presenter: P by lazy { buildPresenter<V, P>(this) }
    val permissions: PermissionRequestManager by lazy { buildPermissions(this) }

    override fun onResume() {
        super.onResume()
        // The cast is unchecked, so a subclass must itself implement V.
        @Suppress("UNCHECKED_CAST")
        presenter.attachViewIfChanged(this as V)
    }

    override fun onPause() {
        super.onPause()
        presenter.detachView()
    }

    abstract fun createPresenter(): P

    companion object {
        private fun <V : BaseView2, P : BasePresenter2<V>> buildPresenter(
            fragment: BasePresenterFragment<V, P>,
        ): P {
            val presenter = fragment.createPresenter()
            // Only an AppCompatActivity host gets a navigator; for any other host, enabler is not
            // assigned here.
            val navigator = fragment.requireActivity() as? AppCompatActivity
            if (navigator != null) {
                presenter.enabler = ActivityNavigator(navigator)
            }
            return presenter
        }

        private fun buildPermissions(fragment: BasePresenterFragment<*, *>): PermissionRequestManager {
            val host = fragment.activity
            return when (host) {
                is PvBasePresenterActivity<*, *> -> host.getPermissionHelper()
                is PvBasePresenterPrivateActivity<*, *> -> host.getPermissionHelper()
                null -> throw IllegalStateException("Permissions field should be access only after fragment is attached to activity!")
                else -> PermissionRequestManager(host)
            }
        }
    }
}
