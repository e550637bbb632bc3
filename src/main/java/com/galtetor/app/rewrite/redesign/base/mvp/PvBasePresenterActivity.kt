/*
 * Base activity that links a presenter to this activity's lifecycle and blocks it until storage
 * permission is granted. The presenter is built lazily on first access through createPresenter,
 * and its enabler is set to an ActivityNavigator for this activity. Each onResume either opens
 * PvNoStoragePermissionActivity, or attaches this activity as the view and starts the presenter.
 * Each onPause detaches the view. Permission results go first to a lazily created
 * PermissionRequestManager.
 */
package com.galtetor.app.rewrite.redesign.base.mvp

import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.view.PvThemedActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvNoStoragePermissionActivity
import unnamed.ActivityNavigator
import unnamed.BasePresenter2
import unnamed.BaseView2
import unnamed.PermissionRequestManager

abstract class PvBasePresenterActivity<V : BaseView2, P : BasePresenter2<V>> : PvThemedActivity() {

    val presenter: P by lazy { initPresenter(this) }
    open val storagePermissionRequired = true
    private val permissionHelper = lazy { createPermissionHelper(this) }

    abstract fun createPresenter(): P

    @JvmName("presenterInstance")
    fun getPresenter(): P = presenter

    fun getPermissionHelper(): PermissionRequestManager = permissionHelper.value

    override fun onResume() {
        super.onResume()
        // On the redirect branch the presenter is neither attached nor started, and this activity
        // is not finished here.
        if (storagePermissionRequired && !App.dependencies().storagePermission().isGranted()) {
            PvNoStoragePermissionActivity.start(this)
            return
        }

        // The cast requires the concrete subclass to implement V, because the activity itself is
        // handed over as the view.
        getPresenter().attachViewIfChanged(this as V)
        getPresenter().start()
    }

    override fun onPause() {
        super.onPause()
        getPresenter().detachView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The activity's super implementation only sees results that the helper reports as not
        // handled.
        if (!getPermissionHelper().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    companion object {
        private fun <V : BaseView2, P : BasePresenter2<V>> initPresenter(activity: PvBasePresenterActivity<V, P>): P {
            return activity.createPresenter().apply { enabler = ActivityNavigator(activity) }
        }

        private fun createPermissionHelper(activity: PvBasePresenterActivity<*, *>): PermissionRequestManager {
            return PermissionRequestManager(activity)
        }
    }
}
