/*
 * Shows the missing-data error layout with contact-support and close buttons. It also sends one
 * analytics event describing external storage state, the app root directory, the storage
 * permission and scoped storage. Each resume asks PrivateActivity for a forced unlock.
 */
package com.galtetor.app.frontdoor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import androidx.activity.enableEdgeToEdge
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.base.view.ThemedActivity
import com.galtetor.app.help.ContactSupportActivity
import io.reactivex.Completable
import unnamed.AnalyticsEvents
import unnamed.LayoutIds
import unnamed.ActivityViews.findCloseButton
import unnamed.findContactSupportButton
import unnamed.subscribeCompletableOnMain

class MissingDataActivity : ThemedActivity() {

    companion object MissingDataIntents {
        fun createIntent(context: Context) = Intent(context, MissingDataActivity::class.java)
    }

    override fun onCreate(savedInstance: Bundle?) {
        this.enableEdgeToEdge()
        super.onCreate(savedInstance)
        setContentView(LayoutIds.missing_data)

        // fromCallable defers the storage checks until subscribeCompletableOnMain subscribes. The
        // checks therefore run as part of onCreate's subscription, not when the Completable is
        // built.
        reportStorageStateAsync().subscribeCompletableOnMain()
        findContactSupportButton().setOnClickListener { view -> onContactSupportClick(this, view) }
        findCloseButton().setOnClickListener { view -> onCloseClick(this, view) }
    }

    override fun onResume() {
        super.onResume()
        // This is in onResume, so the request repeats every time the screen returns to the
        // foreground.
        PrivateActivity.requestForceUnlock()
    }

    private fun onContactSupportClick(activity: MissingDataActivity, view: View) {
        activity.startActivity(ContactSupportActivity.createIntent(activity))
    }

    /**
     * Any exception thrown by reportStorageState reaches the subscriber as an error instead of
     * propagating from here.
     */
    private fun reportStorageStateAsync(): Completable = Completable.fromCallable { reportStorageState() }

    private fun reportStorageState() {
        val state: String? = Environment.getExternalStorageState()

        // Get information about the media state
        val sdcardWritable = Environment.MEDIA_MOUNTED == state
        // The two flags are mutually exclusive. MEDIA_MOUNTED gives writable true and readable
        // false, and MEDIA_MOUNTED_READ_ONLY gives the reverse. Any other state, including null,
        // makes both false.
        val sdcardReadable = Environment.MEDIA_MOUNTED_READ_ONLY == state
        val root = App.rootDir
        val rootPath = root.absolutePath
        val permissionGranted = App.accountStore.permissionManager().isGranted()
        val scopedStorageEnforced = App.useScopedStorage

        // Report all that juicy info
        App.appConfig.trackEventWithProperties(
                AnalyticsEvents.viewErrorActivity,
                "sdcard_writable" to sdcardWritable,
                "sdcard_readable" to sdcardReadable,
                "root_path" to rootPath,
                "root_exists" to root.exists(),
                "root_is_directory" to root.isDirectory,
                "storage_permission_granted" to permissionGranted,
                "scoped_storage_enforced" to scopedStorageEnforced,
        )
    }

    private fun onCloseClick(activity: MissingDataActivity, view: View) {
        // This only closes this screen. No other navigation happens.
        activity.finish()
    }
}
