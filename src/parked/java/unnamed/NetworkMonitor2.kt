/*
 * Reports device connectivity from ConnectivityManager's active network info and forwards
 * connectivity broadcasts to an optional callback. isConnected and getNetworkType both read that
 * info afresh, treating a NullPointerException as no network. registerReceiver must be called
 * before the callback can fire; after that, each broadcast except the first reports the current
 * state.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import java.util.concurrent.atomic.AtomicBoolean

/**
 * An utils that listens to any network changes and checks device network info.
 */
class NetworkMonitor(
        private val context: Context,
        private val connectivityManager: ConnectivityManager,
        callback: ((connected: Boolean, type: String) -> Unit)?
) : NetworkSource {

    private val receiver = ConnectivityReceiver(callback)

    override fun isConnected(): Boolean {
        val activeNetworkInfo = getActiveNetworkInfo()

        return activeNetworkInfo?.isConnectedOrConnecting == true
    }

    override fun registerReceiver() {
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiverSafely(receiver, filter)
    }


    /**
     * Maps no active network to none, Wi-Fi and Ethernet to their names, and every other type,
     * such as mobile or VPN, to cellular.
     */
    override fun getNetworkType(): String {
        val type = getActiveNetworkInfo()?.type

        return when (type) {
            null -> "none"
            ConnectivityManager.TYPE_WIFI -> "wifi"
            ConnectivityManager.TYPE_ETHERNET -> "ethernet"
            else -> "cellular"
        }
    }

    private fun getActiveNetworkInfo(): NetworkInfo? {
        return try {
            connectivityManager.activeNetworkInfo
        } catch (ignored: NullPointerException) {
            null
        }
    }

    /**
     * Broadcast receiver to filter connectivity changed intents and call callback with actual connectivity info
     */
    internal inner class ConnectivityReceiver(
            private val callback: ((connected: Boolean, type: String) -> Unit)?
    ) : BroadcastReceiver() {
        private val receivedFlag = AtomicBoolean(false)

        override fun onReceive(context: Context, intent: Intent) {
            // The first broadcast received is ignored.
            if (receivedFlag.getAndSet(true)) {
                // Values are read from the ConnectivityManager at delivery time, not from the
                // intent's extras.
                callback?.invoke(isConnected(), getNetworkType())
            }
        }
    }
}
