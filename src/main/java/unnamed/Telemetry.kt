package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/**
 * The unlocked session: it starts when the user unlocks the vault and ends when the screen turns
 * off, so the vault asks for the PIN again once the device itself was locked.
 */
object Telemetry {
    @Volatile
    private var sessionActive = false
    private var registered = false

    /** Ends the session whenever the screen turns off; registering twice does nothing. */
    @JvmStatic
    fun register(context: Context) {
        if (registered) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                sessionActive = false
            }
        }
        ContextCompat.registerReceiver(context.applicationContext, receiver,
            IntentFilter(Intent.ACTION_SCREEN_OFF), ContextCompat.RECEIVER_NOT_EXPORTED)
        registered = true
    }

    @JvmStatic
    fun startSession() {
        sessionActive = true
    }

    @JvmStatic
    fun isSessionActive(): Boolean = sessionActive

    /** While a session is active, locking waits until the app goes to the background. */
    @JvmStatic
    fun shouldDelayAppStartForEventReporting(): Boolean = sessionActive

    /** An unlock through the app lock manager starts the session as well. */
    @JvmStatic
    fun flush() = startSession()
}
