/*
 * Tracks device connectivity and lets callers query it, observe it, wait for it or retry work over
 * it. At construction the connectivity service picks one backend: a default-network callback when
 * isNougat() is true, otherwise a receiver for connectivity broadcasts. Both backends keep a
 * connected and metered snapshot and push NetworkStatus values through a BehaviorRelay seeded with
 * (false, false). The monitor's properties and methods only delegate to that backend. runWithRetry
 * calls waitForNetwork before each try of its block, and isRetryableError decides whether to try
 * again.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.RequiresApi
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class NetworkMonitor(context: Context) {

    /**
     * The backend is chosen once, and registration with the system happens in each backend's init
     * block, so merely constructing the monitor starts listening.
     */
    val networkState: Connectivity = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).let { manager ->
        if (isNougat()) {
            CallbackNetworkState(manager)
        } else {
            BroadcastNetworkState(context, manager)
        }
    }

    val networkMetered: Boolean
        get() = networkState.isMetered()

    val networkStatus: Observable<NetworkStatus>
        get() = networkState.observeStatus()

    fun networkConnected(requireUnmetered: Boolean = false): Boolean {
        return networkState.isNetworkConnected(requireUnmetered)
    }

    /**
     * Blocks the calling thread, checking once per second for at most maxAttempts sleeps: with the
     * default 10 that is about 10 seconds. It returns normally whether or not a network appeared,
     * and runCatching swallows an interrupted sleep so the loop carries on.
     */
    fun waitForNetwork(maxAttempts: Int = 10, logger: (String) -> Unit = {}) {
        var retryCount = 0
        while (!networkConnected() && retryCount < maxAttempts) {
            logger("No network connection, waiting...")
            runCatching { Thread.sleep(1000) }
            retryCount++
        }
        // Logs only when at least one wait happened and the loop ended before the limit: connected
        // at the third check gives retryCount 2 and logs, while ten failed checks give 10 and log
        // nothing.
        if (retryCount in 1..<maxAttempts) {
            logger("Network is now connected")
        }
    }

    /**
     * Each try waits for the network and then runs block. A success returns at once, and a
     * non-retryable exception returns at once as a failure. A retryable exception is kept and the
     * loop goes on, so after maxAttempts retryable failures the last one is returned. Errors that
     * are not Exceptions are not caught.
     */
    fun <R> runWithRetry(maxAttempts: Int = 3, block: () -> R): Result<R> {
        // This placeholder is returned only when maxAttempts is zero or negative, since repeat
        // then never runs the block.
        var lastError: Exception = IllegalStateException()
        repeat(maxAttempts) {
            try {
                waitForNetwork()
                return Result.success(block())
            } catch (e: Exception) {
                lastError = e
                if (isRetryableError(e)) {
                    // retry
                } else {
                    return Result.failure(e)
                }
            }
        }
        return Result.failure(lastError)
    }

    fun isRetryableError(error: Exception): Boolean {
        // The message check is case-sensitive and only matches the exact lowercase phrase, and a
        // null message is not retryable.
        return error is UnknownHostException ||
                error is SocketTimeoutException ||
                error is SocketException ||
                error.message?.contains("connection timed out") == true
    }

    interface Connectivity {
        fun isNetworkConnected(requireUnmetered: Boolean = false): Boolean

        fun isMetered(): Boolean

        fun observeStatus(): Observable<NetworkStatus>
    }

    /**
     * Mirrors three capabilities of the default network in a set guarded by its own monitor.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    class CallbackNetworkState(connectivityManager: ConnectivityManager) : Connectivity, ConnectivityManager.NetworkCallback() {

        private val status = BehaviorRelay.createDefault(NetworkStatus(false, false))
        /**
         * Holds only INTERNET, VALIDATED and NOT_METERED. When empty, queries report disconnected
         * and metered, which differs from the relay's seed value until the first callback.
         */
        private val capabilities = mutableSetOf<Int>()

        init {
            connectivityManager.registerDefaultNetworkCallback(this)
        }

        override fun isNetworkConnected(requireUnmetered: Boolean): Boolean {
            return synchronized(capabilities) {
                // INTERNET alone is not enough: a network the system has not validated, such as
                // one behind a captive portal, counts as disconnected.
                NetworkCapabilities.NET_CAPABILITY_INTERNET in capabilities &&
                    NetworkCapabilities.NET_CAPABILITY_VALIDATED in capabilities &&
                    (!requireUnmetered || NetworkCapabilities.NET_CAPABILITY_NOT_METERED in capabilities)
            }
        }

        override fun isMetered(): Boolean {
            return synchronized(capabilities) { NetworkCapabilities.NET_CAPABILITY_NOT_METERED !in capabilities }
        }

        override fun observeStatus(): Observable<NetworkStatus> = status

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            // Snapshots the old state before rewriting the set, so a status is emitted only when
            // the connected or metered flag actually flips. A bandwidth-only change emits nothing.
            val prevConnected = isNetworkConnected(false)
            val prevMetered = isMetered()
            // The set is cleared and refilled under one lock, so a concurrent query never sees it
            // half built.
            synchronized(capabilities) {
                capabilities.clear()
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    capabilities.add(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    capabilities.add(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                }
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) {
                    capabilities.add(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                }
            }
            if (prevConnected != isNetworkConnected(false) || prevMetered != isMetered()) {
                status.accept(NetworkStatus(isNetworkConnected(false), isMetered()))
            }
        }

        override fun onLosing(network: Network, maxMsToLive: Int) {
            super.onLosing(network, maxMsToLive)
            // Clears the set and always emits (false, true), even if that status was just sent.
            synchronized(capabilities) { capabilities.clear() }
            status.accept(NetworkStatus(isNetworkConnected(false), isMetered()))
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            synchronized(capabilities) { capabilities.clear() }
            status.accept(NetworkStatus(isNetworkConnected(false), isMetered()))
        }

        override fun onUnavailable() {
            super.onUnavailable()
            synchronized(capabilities) { capabilities.clear() }
            status.accept(NetworkStatus(isNetworkConnected(false), isMetered()))
        }
    }

    /**
     * Used below Nougat. Its state is recomputed on every connectivity broadcast, and both flags
     * stay false until the first one arrives.
     */
    class BroadcastNetworkState(context: Context, private val connectivityManager: ConnectivityManager) : Connectivity {

        private val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                refreshStatus()
            }
        }
        private val status = BehaviorRelay.createDefault(NetworkStatus(false, false))
        private var connected = false
        private var wifiConnected = false

        init {
            context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }

        override fun isNetworkConnected(requireUnmetered: Boolean): Boolean {
            return connected && (!requireUnmetered || wifiConnected)
        }

        /**
         * Anything but a Wi-Fi connection, including no network at all, counts as metered.
         */
        override fun isMetered(): Boolean {
            return !wifiConnected
        }

        override fun observeStatus(): Observable<NetworkStatus> = status

        @Suppress("DEPRECATION")
        private fun refreshStatus() {
            var isMobileNetworkConnected = false
            var isWifiConnected = false

            // Only mobile and Wi-Fi networks are counted, so other types such as Ethernet leave
            // the state disconnected. Any connected network of a type sets its flag.
            connectivityManager.allNetworks.forEach { network ->
                connectivityManager.getNetworkInfo(network)?.let { networkInfo ->
                    when (networkInfo.type) {
                        ConnectivityManager.TYPE_MOBILE -> {
                            isMobileNetworkConnected = isMobileNetworkConnected or networkInfo.isConnected
                        }

                        ConnectivityManager.TYPE_WIFI -> {
                            isWifiConnected = isWifiConnected or networkInfo.isConnected
                        }
                    }
                }
            }
            connected = isMobileNetworkConnected || isWifiConnected
            wifiConnected = isWifiConnected
            // Emits on every broadcast, even when nothing changed, unlike the callback backend.
            status.accept(NetworkStatus(isNetworkConnected(false), isMetered()))
        }
    }


    /**
     * Value type carried by both backends' relays.
     */
    data class NetworkStatus(val isNetworkConnected: Boolean, val isNetworkMetered: Boolean) {
        override fun toString(): String =
            "PvNetworkStatus(isNetworkConnected=$isNetworkConnected, isNetworkMetered=$isNetworkMetered)"
    }
}
