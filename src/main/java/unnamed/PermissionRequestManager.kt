package unnamed

import android.Manifest.permission
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import com.galtetor.app.App
import io.reactivex.subjects.BehaviorSubject

/**
 * Handles Android permission request callbacks, relaying the result back out.
 */
@Suppress("unused")
class PermissionRequestManager(val activity: Activity,
                               val analytics: Analytics = App.appConfig) {
    // Result callback per request code
    private val resultCallbacks = mutableMapOf<Int, (List<Pair<String, PermissionResult>>) -> Unit>()
    // Keep track of pending request codes that we generated so we can tell if this class is responsible for handling
    // onRequestPermissionsResult or not.
    private val pendingRequestCodes = mutableSetOf<Int>()
    /**
     * Permissions with a request in flight. Entries are removed only when their result arrives.
     */
    private val requestedPermissions = mutableSetOf<String>()
    // Permissions sent with each request code, so a cancelled request can still be cleared.
    private val requestCodePermissions = mutableMapOf<Int, List<String>>()
    // Permission subjects keyed by permission
    private val permissionSubjects = mutableMapOf<String, BehaviorSubject<PermissionResult>>()
    /**
     * Opened on first use, so the activity must be usable by then.
     */
    private val preferences by lazy {
        activity.sharedPreferences("pv_permissions")
    }

    companion object {
        // Request codes are only kept in memory.
        private var nextRequestCode = 5000
        private val analyticsGroups =
                mapOf(
                        permission.CAMERA to AnalyticsGroup(
                                mapOf("permission" to "CAMERA")
                        ),
                        permission.POST_NOTIFICATIONS to AnalyticsGroup(
                                viewEvent = AnalyticsEvents.notificationPermissionView,
                                acceptEvent = AnalyticsEvents.notificationPermissionAccept,
                                declineEvent = AnalyticsEvents.notificationPermissionDecline
                        )
                )

        /**
         * Only the first pair reaches onResult. An empty results list is ignored.
         */
        private fun notifyFirstResult(onResult: ((String, PermissionResult) -> Unit)?,
                                      results: List<Pair<String, PermissionResult>>) {
            with(results.firstOrNull() ?: return) {
                onResult?.invoke(this.first, this.second)
            }
        }

        /**
         * For example, CAMERA maps to "DONT_ASK_AGAIN_android.permission.CAMERA".
         */
        private fun dontAskAgainKey(permission: String) = "DONT_ASK_AGAIN_$permission"

        /**
         * Needs only a Context. Flags for permissions that are still denied are kept.
         */
        fun clearGrantedFlags(context: Context, permissions: List<String>) {
            context.sharedPreferences("pv_permissions").edit {
                permissions.forEach { permission ->
                    // Clear the flag for permissions that are granted by now
                    if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                        remove(dontAskAgainKey(permission))
                    }
                }
            }
        }

        /**
         * Returns the current value and then increments it: the first call returns 5000, the next
         * 5001.
         */
        fun allocateRequestCode() =
                (nextRequestCode).apply {
                    nextRequestCode += 1
                }

        /**
         * The defaults are the generic permission events. POST_NOTIFICATIONS overrides all three.
         */
        data class AnalyticsGroup(
                val properties: Map<String, Any>? = null,
                val viewEvent: AnalyticsEvent = AnalyticsEvents.permissionView,
                val acceptEvent: AnalyticsEvent = AnalyticsEvents.permissionAccept,
                val declineEvent: AnalyticsEvent = AnalyticsEvents.permissionDecline
        )
    }

    /**
     * Returns the combined status of the given permissions without requesting them.
     */
    fun checkPermissionStatus(vararg permissions: String): PermissionResult {
        val results = permissions.map { permission ->
            val key = dontAskAgainKey(permission)

            // A missing key reads as false.
            val dontAskAgain = preferences.contains(key) && preferences.getBoolean(key, false)

            // A grant clears the stored flag, so a later revoke starts again from DENIED.
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                preferences.edit { remove(key) }
                PermissionResult.GRANTED
            } else if (dontAskAgain) {
                PermissionResult.DENIED_DONT_ASK_AGAIN
            } else {
                PermissionResult.DENIED
            }
        }

        // An empty argument list yields GRANTED. If any result is not granted, DENIED is returned
        // when no result is DENIED_DONT_ASK_AGAIN, and DENIED_DONT_ASK_AGAIN otherwise.
        if (results.any { (it != PermissionResult.GRANTED) }) {
            // Can still request it
            return if (results.none { it == PermissionResult.DENIED_DONT_ASK_AGAIN }) PermissionResult.DENIED
            else PermissionResult.DENIED_DONT_ASK_AGAIN
        }

        return PermissionResult.GRANTED
    }

    /**
     * Called from Activity's onRequestPermissionsResult to notify the listener about the result.
     */
    fun onRequestPermissionsResult(requestCode: Int,
                                   permissions: Array<out String>,
                                   grantResults: IntArray): Boolean {
        // This runs for every callback, including request codes this manager did not issue.
        UserPropertiesRecorder.recordNotificationPermission(analytics, activity)

        val results = mutableListOf<Pair<String, PermissionResult>>()
        // grantResults is indexed in step with permissions, so both arrays must have the same
        // length.
        permissions.forEachIndexed { i, permission ->
            val grantResult = grantResults[i]
            // Rationale is queried after the user has answered. A denial without rationale is
            // treated as "don't ask again".
            val showRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

            val event: AnalyticsEvent? = when (grantResult) {
                // Only permissions listed in analyticsGroups produce events.
                PackageManager.PERMISSION_DENIED -> analyticsGroups[permission]?.declineEvent
                PackageManager.PERMISSION_GRANTED -> analyticsGroups[permission]?.acceptEvent
                else -> null
            }

            event?.apply {
                analytics.dispatchEvent(this, analyticsGroups[permission]?.properties)
            }

            val result = if (grantResult == PackageManager.PERMISSION_DENIED && !showRationale) {
                // Persisted so that later status checks report DENIED_DONT_ASK_AGAIN without
                // asking the system again.
                preferences.edit { putBoolean(dontAskAgainKey(permission), true) }
                Pair(permission, PermissionResult.DENIED_DONT_ASK_AGAIN)
            } else {
                Pair(
                        permission,
                        if (grantResult == PackageManager.PERMISSION_GRANTED)
                            PermissionResult.GRANTED
                        else PermissionResult.DENIED
                )
            }

            results += result
        }

        // Mark permissions as checked
        requestedPermissions.removeAll(permissions.toSet())
        requestCodePermissions.remove(requestCode)?.let { requestedPermissions.removeAll(it.toSet()) }

        // The callback runs once and is then dropped. The return value tells the caller whether
        // this manager issued the code.
        resultCallbacks[requestCode]?.invoke(results)
        resultCallbacks.remove(requestCode)
        return pendingRequestCodes.remove(requestCode)
    }

    /**
     * Request a single permission optionally with completion.
     */
    fun requestPermission(
            permission: String,
            onResult: ((String, PermissionResult) -> Unit)? = null): Boolean {
        // Multi-permission results are reduced to the first pair.
        return requestPermissions(listOf(permission)) { results ->
            notifyFirstResult(onResult, results)
        }
    }

    /**
     * Request one or more permissions optionally with completion.
     *
     * @return true if a request was sent; false if every permission already has a pending request.
     */
    fun requestPermissions(
            permissions: List<String>,
            onResults: ((List<Pair<String, PermissionResult>>) -> Unit)? = null): Boolean {
        // Don't request permissions that already have a pending request.
        if (permissions.any { !requestedPermissions.contains(it) }) {
            // One request code per request; it is removed again once the result arrives.
            val requestCode = allocateRequestCode()
            // Without a callback the result is only recorded in preferences and
            // requestedPermissions.
            onResults?.let { resultCallbacks[requestCode] = it }
            pendingRequestCodes.add(requestCode)
            requestCodePermissions[requestCode] = permissions

            // The whole list is requested and marked, including permissions already pending, as
            // long as at least one was not.
            requestedPermissions.addAll(permissions)
            ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), requestCode)
            permissions.forEach { analyticsGroups[it]?.viewEvent?.apply {
                analytics.dispatchEvent(this, analyticsGroups[it]?.properties) } }
            return true
        }

        return false
    }

    /**
     * Checks the given permissions and returns the result; requests the ones that can still be requested.
     */
    fun checkAndRequestPermissions(vararg permissions: String): PermissionResult {
        // Any stored "don't ask again" flag stops everything, and nothing is requested.
        val results = mutableMapOf<String, PermissionResult>()
        permissions.forEach { permission ->
            val key = dontAskAgainKey(permission)
            val dontAskAgain = preferences.contains(key) && preferences.getBoolean(key, false)

            results[permission] = if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                // Remove dont ask flag since we can use it anyway
                preferences.edit { remove(key) }
                PermissionResult.GRANTED
            } else {
                if (dontAskAgain) {
                    PermissionResult.DENIED_DONT_ASK_AGAIN
                } else {
                    PermissionResult.DENIED
                }
            }
        }

        // Already asked before
        if (results.values.any { it == PermissionResult.DENIED_DONT_ASK_AGAIN }) {
            return PermissionResult.DENIED_DONT_ASK_AGAIN
        }

        // Only plainly denied permissions are requested. Granted ones are skipped.
        val needsRequest = results.filter { it.value == PermissionResult.DENIED }
                .map { it.key }

        if (needsRequest.isEmpty()) {
            return PermissionResult.GRANTED
        }

        // Request and return the result later
        requestPermissions(needsRequest)
        // DENIED here means a request is in flight. No callback is registered, so the outcome is
        // only visible through later status checks.
        return PermissionResult.DENIED
    }

    /**
     * Opens system notification settings.
     *
     * Does nothing if the operating system does not support it.
     */
    fun openNotificationSettings() {
        // When isOreo() is false, nothing is opened and nothing is tracked.
        if (isOreo()) {
            val settings = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)

            activity.startActivity(settings)
            analytics.trackEventSimple(AnalyticsEvents.notificationPermissionSettings)
        }
    }

    fun openAppSettings() {
        // The "package" URI points the details screen at this app.
        val settings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(Uri.fromParts("package", activity.packageName, null))

        activity.startActivity(settings)
        analytics.trackEventSimple(AnalyticsEvents.permissionSettings)
    }
}
