/*
 * Picks one network source when constructed and forwards each query to it, catching any Throwable
 * so that callers get a fallback value instead of an exception.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build

class NetworkStateMonitor(context: Context, callback: ((isOnline: Boolean, source: String) -> Unit)?) :
        NetworkSource {
    private val connectivityManager: ConnectivityManager? = context.connectivityManager
    /**
     * With no ConnectivityManager the unknown source is used; from API 24 (N) up the observer is
     * used, and below it NetworkMonitor2.
     */
    private val delegate: NetworkSource = if (connectivityManager == null) {
        UnknownSource.instance
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        AndroidNetworkObserver(connectivityManager, callback)
    } else {
        NetworkMonitor2(context, connectivityManager, callback)
    }

    override fun isOnline(): Boolean {
        return try {
            delegate.isOnline()
        } catch (ignored: Throwable) {
            // A failed check reports online rather than offline.
            true // Fallback state.
        }
    }

    override fun startMonitoring() {
        try {
            // Failures are dropped, so monitoring may silently not start.
            delegate.startMonitoring()
        } catch (ignored: Throwable) {
        }
    }

    override fun getNetworkType(): String {
        return try {
            delegate.getNetworkType()
        } catch (ignored: Throwable) {
            "unknown"
        }
    }
}
