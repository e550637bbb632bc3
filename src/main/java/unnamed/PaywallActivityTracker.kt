/*
 * Keeps a count of PvPaywallActivity instances and weak references to them, driven by activity
 * lifecycle callbacks: creation tracks an activity and destruction untracks one. The count answers
 * hasOpenActivities without locking. finishAll finishes every tracked activity that is still
 * reachable, under the same lock that guards the list.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.galtetor.app.rewrite.redesign.paywall.PvPaywallActivity
import java.lang.ref.WeakReference

/**
 * The [PaywallActivityTracker] is used to track all open instances of [PvPaywallActivity]. This helps us to determine
 * if there is a live paywall instance or not, and to finish all of them at once.
 */
class PaywallActivityTracker : Application.ActivityLifecycleCallbacks {
    /**
     * Volatile so that hasOpenActivities can read it outside the lock, while every write happens
     * inside a synchronized block.
     */
    @Volatile
    private var openCount = 0
    private val activities = mutableListOf<WeakReference<Activity>>()

    fun hasOpenActivities() = openCount > 0

    fun finishAll() {
        synchronized(this) {
            // The count is left unchanged here; it drops as each finished activity later reports
            // destruction through untrackActivity.
            activities.asSequence().mapNotNull { it.get() }.forEach { it.finish() }
            activities.clear()
        }
    }

    fun trackActivity(activity: Activity) =
        synchronized(this) {
            openCount++
            activities += WeakReference(activity)
        }

    fun untrackActivity() =
        synchronized(this) {
            // Clamped so that a destroy with no matching create leaves the count at 0 instead of
            // -1.
            openCount = (openCount - 1).coerceAtLeast(0)
            // Drops references whose activity was garbage-collected or is already finishing.
            activities.removeAll { it.get() == null || it.get()?.isFinishing == true }
        }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is PvPaywallActivity) {
            trackActivity(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is PvPaywallActivity) {
            untrackActivity()
        }
    }
}
