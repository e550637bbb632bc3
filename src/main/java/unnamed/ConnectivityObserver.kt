/*
 * Tracks network and airplane-mode state and pushes snapshots to Rx subscribers. Platform
 * callbacks call publishStatus, which reads a fresh ConnectivityStatus and pushes it through a
 * relay. From Nougat on this is the default-network callback and before it the connectivity
 * broadcast, with the airplane-mode broadcast on every level. observeStatus puts a status read at
 * subscription in front of that stream, while isConnected and ensureConnected answer one-off
 * checks. The backup-on-Wi-Fi flag lives in the network monitor and is copied into every snapshot.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.provider.Settings
import androidx.annotation.WorkerThread
import com.galtetor.app.rewrite.redesign.util.PvNoInternetConnectionException
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Single

class ConnectivityObserver(
    private val context: Context,
    private val connectivityManager: ConnectivityManager,
    private val networkMonitor: BackupNetworkMonitor
) {
    /**
     * PublishRelay keeps no last value, so subscribers of observeOnlineState see only changes
     * published after they subscribe.
     */
    private val statusRelay = PublishRelay.create<ConnectivityStatus>()

    private val networkChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onConnectivityChanged()
        }
    }

    init {
        if (isNougat()) {
            connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    onConnectivityChanged()
                }

                override fun onLost(network: Network) {
                    onConnectivityChanged()
                }

                override fun onUnavailable() {
                    onConnectivityChanged()
                }
            })
        } else {
            context.registerReceiver(networkChangeReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
        // Airplane mode is registered on every API level, so one toggle can trigger both paths,
        // and the relay passes repeated identical snapshots on unfiltered.
        context.registerReceiver(networkChangeReceiver, IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED))
    }

    private fun onConnectivityChanged() {
        publishStatus()
    }

    fun ensureConnected() {
        if (!isConnected()) throw PvNoInternetConnectionException()
    }

    fun observeOnlineState(): Observable<Boolean> {
        return statusRelay.map { it.isOnline }
    }

    @WorkerThread
    fun readCurrentStatus(): ConnectivityStatus {
        // A missing setting yields -1, which counts as airplane mode off.
        val isAirplaneModeOn = Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, -1) == 1
        return if (isMarshmallow()) {
            val activeNetwork = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            // Ethernet is reported as Wi-Fi, and with no active network both flags are false.
            val wifi = activeNetwork?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true || activeNetwork?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
            val cellular = activeNetwork?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
            ConnectivityStatus(cellular, wifi, isAirplaneModeOn, networkMonitor.isBackupOnWifi())
        } else {
            var cellularConnected = false
            var wifiConnected = false
            // Before Marshmallow every known network is scanned, and each flag is set if any
            // network of that type is connected.
            connectivityManager.allNetworks.forEach { network ->
                connectivityManager.getNetworkInfo(network)?.run {
                    when (type) {
                        ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET -> wifiConnected = wifiConnected || isConnected
                        ConnectivityManager.TYPE_MOBILE -> cellularConnected = cellularConnected || isConnected
                        else -> {
                        }
                    }
                }
            }
            ConnectivityStatus(cellularConnected, wifiConnected, isAirplaneModeOn, networkMonitor.isBackupOnWifi())
        }
    }

    /**
     * Unlike readCurrentStatus, only the active network counts here, and before Marshmallow a
     * network that is still connecting already counts as connected.
     */
    fun isConnected(): Boolean {
        return if (isMarshmallow()) {
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)?.run {
                hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            } ?: false
        } else {
            connectivityManager.activeNetworkInfo?.isConnectedOrConnecting ?: false
        }
    }

    /**
     * The initial read runs on whichever thread subscribes, and readCurrentStatus is marked as a
     * worker-thread call; later items arrive on whichever thread publishes.
     */
    fun observeStatus(): Observable<ConnectivityStatus> =
        Single.fromCallable { readCurrentStatus() }.flatMapObservable { initialStatus ->
            statusRelay.startWith(initialStatus)
        }

    fun setWifiOnly(wifiOnly: Boolean) {
        networkMonitor.setBackupOnWifi(wifiOnly)
        publishStatus()
    }

    /**
     * Reads the status synchronously on the caller's thread, including from inside platform
     * callbacks.
     */
    fun publishStatus() {
        statusRelay.accept(readCurrentStatus())
    }
}
