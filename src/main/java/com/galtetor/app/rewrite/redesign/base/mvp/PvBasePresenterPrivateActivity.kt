/*
 * Variant of the presenter base for PvPrivateActivity, in which starting the presenter waits for
 * onAccessGranted instead of happening in onResume. Each onResume attaches the view and then
 * resumes registered Pausable listeners, unless storage permission is missing, in which case it
 * opens PvNoStoragePermissionActivity instead. Each onPause detaches the view and pauses the
 * listeners. onAccessGranted attaches the view again and starts the presenter. Permission results
 * reach PermissionRequestManager before super.
 */
package com.galtetor.app.rewrite.redesign.base.mvp

import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.view.PvPrivateActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvNoStoragePermissionActivity
import unnamed.ActivityNavigator
import unnamed.BasePresenter2
import unnamed.BaseView2
import unnamed.ListenerRegistry
import unnamed.PermissionRequestManager
import unnamed.Pausable

abstract class PvBasePresenterPrivateActivity<V : BaseView2, P : BasePresenter2<V>> : PvPrivateActivity(), ListenerRegistry {

    val presenter: P by lazy { initPresenter(this) }
    open val isStoragePermissionRequired: Boolean = true
    private val permissionHelper = lazy { createPermissionHelper(this) }
    /**
     * Insertion order is kept, so listeners are notified in registration order, and adding the
     * same listener twice has no effect.
     */
    private val listeners = LinkedHashSet<Pausable>()

    abstract fun createPresenter(): P

    @JvmName("presenterInstance")
    fun getPresenter(): P = presenter

    fun getPermissionHelper(): PermissionRequestManager = permissionHelper.value

    override fun onResume() {
        super.onResume()
        // After a redirect, listeners are not resumed here, but the following onPause still pauses
        // them.
        if (isStoragePermissionRequired && !App.dependencies().storagePermission().isGranted()) {
            PvNoStoragePermissionActivity.start(this)
            return
        }

        getPresenter().attachViewIfChanged(this as V)
        // Listeners must not add or remove themselves inside these callbacks, since that would
        // change the set during iteration.
        listeners.forEach { it.onResume() }
    }

    override fun onPause() {
        super.onPause()
        getPresenter().detachView()
        listeners.forEach { it.onPause() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (!getPermissionHelper().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun addListener(listener: Pausable) {
        listeners.add(listener)
    }

    override fun removeListener(listener: Pausable) {
        listeners.remove(listener)
    }

    override fun onAccessGranted() {
        // The view is attached before start so that the presenter starts with its view in place.
        getPresenter().attachViewIfChanged(this as V)
        getPresenter().start()
    }

    protected companion object {
        private fun <V : BaseView2, P : BasePresenter2<V>> initPresenter(activity: PvBasePresenterPrivateActivity<V, P>): P {
            return activity.createPresenter().apply { enabler = ActivityNavigator(activity) }
        }

        private fun createPermissionHelper(activity: PvBasePresenterPrivateActivity<*, *>): PermissionRequestManager {
            return PermissionRequestManager(activity)
        }
    }
}
