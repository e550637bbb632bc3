package com.galtetor.app.rewrite.redesign.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import com.galtetor.app.App
import com.galtetor.app.frontdoor.FrontDoorRouter
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import com.getkeepsafe.morpheus.R
import unnamed.ProgressView
import unnamed.StoragePermissionPresenter

/**
 * Asks for storage permission before the app starts; once it is granted the front door goes on
 * to the next screen. Internal, like the ProgressView it shows.
 */
internal class PvNoStoragePermissionActivity : PvBasePresenterActivity<ProgressView, StoragePermissionPresenter>(), ProgressView {

    override val storagePermissionRequired = false

    private lateinit var content: View
    private lateinit var progress: View

    override fun createPresenter() = StoragePermissionPresenter(
        FrontDoorRouter(this, App.accountStore.manifests(), App.requestConfig),
        App.dependencies().storagePermission(),
        App.requestConfig,
        App.appConfig,
        App.instance.rewriteManager,
        getPermissionHelper()
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pv_no_storage_permission)
        content = ActivityCompat.requireViewById(this, R.id.content)
        progress = ActivityCompat.requireViewById(this, R.id.progress)
        ActivityCompat.requireViewById<View>(this, R.id.grantButton).setOnClickListener { getPresenter().requestPermissions() }
        ActivityCompat.requireViewById<View>(this, R.id.settingsButton).setOnClickListener { getPresenter().openAppSettings() }
    }

    override fun showProgress() = setLoading(true)

    override fun showContent() = setLoading(false)

    override fun setLoading(show: Boolean) {
        progress.visibility = if (show) View.VISIBLE else View.GONE
        content.visibility = if (show) View.GONE else View.VISIBLE
    }

    override fun dismissWithCallback(action: () -> Unit) {
        finish()
        action()
    }

    override fun close() = finish()

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PvNoStoragePermissionActivity::class.java))
        }
    }
}
