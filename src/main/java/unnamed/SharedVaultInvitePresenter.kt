/*
 * Drives a vault invitation screen: bindView asks the sharing API for an invitation code and shows
 * it, and sendInviteSms passes the code to the view. On Android 13 and later, sending waits on the
 * POST_NOTIFICATIONS permission. requestNotificationPermission sets awaitingPermissionResult, and
 * the next bindView sends the stored code instead of fetching a new one. A preference flag records
 * when the system will no longer show a rationale, so later requests call view.onReady instead of
 * prompting.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.edit
import com.galtetor.app.App
import com.galtetor.core.endpoints.sharing.SharedVaultApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import retrofit2.HttpException

class SharedVaultInvitePresenter(private val activity: Activity, private val appFlavor: AppFlavor, private val vaultId: String?, private val sharedVaultApi: SharedVaultApi = App.session.sharedVaultApi, private val analytics: Analytics = App.appConfig) :
        BasePresenter<AlbumSharingView2>() {
    /**
     * Set by requestNotificationPermission when a prompt or the onReady path starts; bindView
     * reads it and clears it.
     */
    private var awaitingPermissionResult = false
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private val notificationPermission = Manifest.permission.POST_NOTIFICATIONS
    /**
     * Stays empty until createVaultInvitation emits, and while it is empty sendInviteSms does
     * nothing.
     */
    private var inviteLink = ""
    /**
     * Created on first use from the activity passed in.
     */
    private val preferences by lazy { activity.sharedPreferences() }

    fun checkNotificationPermissionAndSend() {
        // False below Android 13, so older devices always go straight to sendInviteSms.
        val required = isTiramisu() && !activity.hasPermission(notificationPermission)
        AppLog.verbose("Checking for post notification permission, required = $required")
        if (required) {
            AppLog.verbose("Requesting for notification permission")
            view?.showEmptyState()
            return
        }
        sendInviteSms()
    }

    fun trackNotificationPermissionEvent(event: AnalyticsEvent) {
        analytics.track(event, mapOf("source" to ANALYTICS_TRACK_SOURCE))
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun requestNotificationPermission() {
        if (isTiramisu() && !activity.hasPermission(notificationPermission)) {
            // This flag is stored as true by onPermissionResult after a denial with no rationale
            // to show, and reset by onNotificationPermissionGranted.
            if (preferences.getBoolean(PREFERENCE_NOTIFICATION_PERMISSION, false)) {
                // We've been asked not to present this again before, we'll route to the app settings
                AppLog.verbose("Routing app to settings")
                view?.onReady()
            } else {
                AppLog.verbose("Requesting notification permission")
                trackNotificationPermissionEvent(AnalyticsEvents.notificationPermissionView)
                view?.requestPermission(notificationPermission)
            }
            // Set on both branches so the next bindView sends the code rather than requesting a
            // new one.
            awaitingPermissionResult = true
        } else {
            // When the permission is already granted, only the stored flag is cleared and nothing
            // is sent here.
            onNotificationPermissionGranted()
        }
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun onPermissionResult(result: com.tbruyelle.rxpermissions2.Permission) {
        AppLog.verbose("On notification permission result, granted: ${result.granted}")
        // Neither branch sends the code; that happens when bindView runs again with
        // awaitingPermissionResult set.
        if (result.granted) {
            trackNotificationPermissionEvent(AnalyticsEvents.notificationPermissionAccept)
            onNotificationPermissionGranted()
        } else {
            trackNotificationPermissionEvent(AnalyticsEvents.notificationPermissionDecline)
            // When the system will not show a rationale, the flag is stored so that the next
            // requestNotificationPermission takes the onReady branch instead of asking again.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, notificationPermission)) {
                preferences.edit {
                    putBoolean(PREFERENCE_NOTIFICATION_PERMISSION, true)
                }
            }
        }
    }

    fun onPermissionSkipped() {
        AppLog.verbose("Notification permission skipped")
        sendInviteSms()
    }

    private fun onNotificationPermissionGranted() {
        AppLog.verbose("Notification permission granted")
        preferences.edit {
            putBoolean(PREFERENCE_NOTIFICATION_PERMISSION, false)
        }
    }

    @SuppressLint("CheckResult")
    override fun bindView(view: AlbumSharingView2) {
        super.bindView(view)
        analytics.track(AnalyticsEvents.sharingInviteView)
        // The button stays disabled until an invitation link is available.
        view.setButtonEnabled(false)
        if (vaultId == null) {
            view.setVaultName(null)
            return
        }
        // Coming back from the permission flow, the stored link is reused without a new API call,
        // so the button is enabled only if an earlier fetch succeeded.
        if (awaitingPermissionResult) {
            view.setVaultName(SharingPrefs.getVaultName(vaultId))
            view.setButtonEnabled(inviteLink.isNotEmpty())
            sendInviteSms()
            awaitingPermissionResult = false
            return
        }
        val vaultName = SharingPrefs.getVaultName(vaultId)
        view.setVaultName(vaultName)
        // The subscription is bound to the view's lifecycle, the call runs on the io scheduler and
        // results arrive on the main thread, where the view is updated.
        sharedVaultApi.createVaultInvitation(vaultId)
                .compose(view.lifecycleEvents().bindToLifecycle())
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {  code ->
                    inviteLink = code
                    view.setButtonEnabled(true)
                    view.showMessage(inviteLink)
                }, onError = { t ->
                    AppLog.error(t, "Error requesting code")
                    // A 410 response gets its own handling
                    if (t is HttpException && t.code() == 410) {
                        // HTTP 410 shows progress on the view, and every other error dismisses it.
                        view.showProgress()
                    } else {
                        view.dismiss()
                    }
                })
    }

    fun sendInviteSms() {
        // The code needs a fetched link; with an empty link nothing is tracked or shown.
        if (inviteLink.isNotEmpty()) {
            analytics.track(AnalyticsEvents.textInvitationCode)
            if (appFlavor.hasSharedAlbums()) {
                // The value tracked is CodeHasher.hashPrefix of the link.
                analytics.track(AnalyticsEvents.sharingInviteTextCode, "hash" to CodeHasher.hashPrefix(inviteLink))
            }
            AppLog.verbose("Sending invite code for sms")
            view?.showCode(inviteLink)
        }
    }

    fun closeScreen() {
        analytics.track(AnalyticsEvents.skipInvitationCode)
        view?.finish()
    }

    companion object {
        private const val PREFERENCE_NOTIFICATION_PERMISSION = "dont-ask-for-notification-permission"
        private const val ANALYTICS_TRACK_SOURCE = "invite"
    }
}
