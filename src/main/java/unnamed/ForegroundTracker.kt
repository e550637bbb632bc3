/*
 * Tracks whether the app is in the foreground by counting started activities through lifecycle
 * callbacks, which install registers once. Listeners are keyed by id. They get onForeground when
 * the count rises from zero, and onBackground 100 ms after it falls to zero, but only if it is
 * still zero then. A stop caused by a configuration change is not counted and sets a flag that
 * makes the next start be skipped too, so rotating does not flip the state. The listeners map is
 * guarded by synchronizing on the map itself.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper

object ForegroundTracker
{

    private var registered = false
    private val mainHandler = Handler(Looper.getMainLooper())
    private val lifecycleCallbacks = LifecycleCallbacks
    val listeners = mutableMapOf<String, ForegroundListener>()
    // The app counts as foreground whenever at least one counted activity is started.
    val isForeground get() = startedCount > 0
    var startedCount = 0
    // The skipped stop of a configuration change is paired with the next start, which clears this
    // flag instead of counting.
    var changingConfigurations = false

    /*
    When adding a new listener, the applyCurrentState specifies whether you'd
    like to be notified if the application is currently in the foreground or background.
     */
    fun addListener(listener: ForegroundListener, applyCurrentState: Boolean = false)
    {
        synchronized(listeners) {
            // If the id is already registered, the first listener is kept and the new one is
            // neither added nor notified.
            if (listeners.containsKey(listener.id)) {
                return
            }
            listeners[listener.id] = listener

            if (applyCurrentState) {
                if (isForeground) {
                    listener.onForeground()
                } else {
                    listener.onBackground()
                }
            }
        }
    }

    fun install(app: Application)
    {
        // Registering the callbacks twice would count every start and stop twice, so later calls
        // return early.
        if (registered) {
            return
        }

        app.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        registered = true
    }

    interface ForegroundListener
    {
        val id: String

        fun onForeground() {}
        fun onBackground() {}

        object ListenerDefaults
        {
            @Suppress("EmptyFunctionBlock")
            fun onAttached(listener: ForegroundListener)
            {
            }

            @Suppress("EmptyFunctionBlock")
            fun onDetached(listener: ForegroundListener)
            {
            }
        }
    }

    /**
     * Listen for application foreground and background
     */
    private object LifecycleCallbacks : Application.ActivityLifecycleCallbacks
    {
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle)
        {
            // nothing to do here
        }

        override fun onActivityPaused(activity: Activity)
        {
            // nothing to do here
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?)
        {
            // nothing to do here
        }

        override fun onActivityResumed(activity: Activity)
        {
            // nothing to do here
        }

        override fun onActivityStarted(activity: Activity)
        {
            if (changingConfigurations) {
                changingConfigurations = false
                return
            }

            val wasForeground = isForeground
            startedCount += 1
            // A count going from 0 to 1 bumps the launch count and notifies listeners. Going from
            // 1 to 2 does nothing.
            if (!wasForeground && isForeground) {
                // we're now in the foreground
                synchronized(listeners) {
                    AppPreferences2.incrementAppLaunchesCount(activity)
                    listeners.forEach { it.value.onForeground() }
                }
            }
        }

        override fun onActivityStopped(activity: Activity)
        {
            if (activity.isChangingConfigurations) {
                changingConfigurations = true
                return
            }

            val wasForeground = isForeground
            startedCount -= 1
            // Clamping keeps a stop with no counted start from pushing the count below zero.
            if (startedCount < 0) {
                startedCount = 0
            }
            if (wasForeground && !isForeground) {
                // we're now in the background
                // let's add a small delay
                mainHandler.postDelayed({ notifyBackground() }, 100)
            }
        }

        private fun notifyBackground()
        {
            if (!isForeground) {
                // we're in the background
                synchronized(listeners) {
                    listeners.forEach { it.value.onBackground() }
                }
            }

        }

        override fun onActivityDestroyed(activity: Activity)
        {
            // nothing to do here
        }
    }
}
