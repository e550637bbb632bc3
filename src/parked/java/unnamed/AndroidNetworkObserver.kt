/*
 * Reports connectivity through ConnectivityManager. isConnected and getNetworkType query the
 * active network on demand. registerDefaultCallback subscribes an inner callback that forwards
 * availability changes to the optional constructor callback. The first such event is swallowed,
 * each later one passes true or false, and a null callback makes reporting a no-op.
 */
package unnamed

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build.VERSION_CODES.M
import androidx.annotation.RequiresApi
import androidx.annotation.VisibleForTesting
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implementation of [NetworkSource], which delegates all the work to [ConnectivityManager].
 * */
@RequiresApi(M)
class AndroidNetworkObserver(
    private val connectivityManager: ConnectivityManager,
    callback: ((hasConnection: Boolean, networkType: String) -> Unit)?,
) : NetworkSource {

    /**
     * Built once per observer, so its skip-first flag spans every event it receives.
     */
    private val callback = ConnectivityCallback(callback)

    /**
     * True whenever any active network exists, regardless of its capabilities.
     */
    override fun isConnected(): Boolean =
        connectivityManager.activeNetwork != null

    override fun registerDefaultCallback() {
        connectivityManager.registerDefaultNetworkCallback(callback)
    }

    override fun getNetworkType(): String {
        val activeNetwork = connectivityManager.activeNetwork
        // Yields "none" when there is no active network or its capabilities are unavailable.
        val capabilities = activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
            ?: return "none"

        // Checks run in order, so a network with both Wi-Fi and cellular transports reports
        // "wifi".
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ->
                "wifi"

            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ->
                "ethernet"

            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                "cellular"

            else ->
                "unknown"
        }
    }

    @VisibleForTesting
    class ConnectivityCallback(
        private val callback: ((hasConnection: Boolean, networkType: String) -> Unit)?,
    ) : ConnectivityManager.NetworkCallback() {
        private val notified = AtomicBoolean(false)

        // The first callback is skipped; only later ones are reported.
        fun reportConnection(hasConnection: Boolean) {
            // getAndSet atomically returns the old value and stores true, so only the first caller
            // sees false; onAvailable then onLost invokes the callback once, with false.
            if (notified.getAndSet(true)) {
                callback?.invoke(hasConnection, UnknownSource.describe())
            }
        }

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            reportConnection(true)
        }

        override fun onUnavailable() {
            super.onUnavailable()
            reportConnection(false)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            reportConnection(false)
        }
    }
}
