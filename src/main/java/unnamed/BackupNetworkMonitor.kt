/*
 * Tracks whether mobile data and Wi-Fi are connected, together with three Wi-Fi-only preferences,
 * and publishes the combined NetworkStatus through a BehaviorRelay. The init block seeds the relay
 * and registers a connectivity broadcast receiver. After that, each connectivity change or
 * preference setter rebuilds the status from the current preferences and network state. Callers
 * either block for the latest value through status or subscribe to statusFlowable. NetworkStatus
 * then answers, for each backup target, whether the current connection may be used.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

open class BackupNetworkMonitor(
  private val context: Context,
) {
  private val statusSubject: BehaviorRelay<NetworkStatus> = BehaviorRelay.create()
  /**
   * Each broadcast rebuilds the whole status instead of reading the intent, so the preference
   * values are refreshed as well.
   */
  private val receiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      val status = buildStatus()
      if (Logger.treeCount() > 0) {
        Logger.debug(null, "Network status changed: $status")
      }
      statusSubject.accept(status)
    }
  }

  init {
    context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    // Seeding here means the relay always holds a value before any caller reads it.
    statusSubject.accept(buildStatus())
  }

  private fun buildStatus(): NetworkStatus {
    return createStatus(
      PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_backup_on_wifi", false),
      PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_backup_secondary_on_wifi", false),
      PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_sync_shared_albums_on_wifi", false)
    )
  }

  fun isBackupOnWifi() = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_backup_on_wifi", false)
  fun isSharedAlbumsOnWifi() = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_sync_shared_albums_on_wifi", false)

  @RequiresApi
  fun createStatus(privateCloudWifiOnly: Boolean, secondaryCloudWifiOnly: Boolean, sharedAlbumsWifiOnly: Boolean): NetworkStatus {
    val cm = context.getConnectivityManager()

    var isMobileDataConnected = false
    var isWifiConnected = false

    // The flags are ORed over every network, so one connected Wi-Fi network is enough even if
    // another is down. Networks of other types, or with null info, are ignored.
    cm.allNetworks.forEach { network ->
      cm.getNetworkInfo(network)?.let { networkInfo ->
        when (networkInfo.type) {
          ConnectivityManager.TYPE_MOBILE -> isMobileDataConnected = isMobileDataConnected or networkInfo.isConnected
          ConnectivityManager.TYPE_WIFI -> isWifiConnected = isWifiConnected or networkInfo.isConnected
        }
      }
    }

    return NetworkStatus(isMobileDataConnected, isWifiConnected, privateCloudWifiOnly, secondaryCloudWifiOnly, sharedAlbumsWifiOnly)
  }

  open val status: NetworkStatus
    get() = statusFlowable().blockingFirst()

  open fun statusFlowable(): Flowable<NetworkStatus> {
    // LATEST keeps only the newest status for a slow subscriber.
    return statusSubject.toFlowable(BackpressureStrategy.LATEST)
  }

  fun enableWifiOnlyForRegion() {
    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    val carrierCountryCode = telephonyManager.simCountryIso!!

    // An empty SIM country code leaves the preferences unchanged.
    if (carrierCountryCode.isNotEmpty()) {
      val isCarrierCountryStorageAllowed = CountryCodes.codes().contains(carrierCountryCode.lowercase())

      if (!isCarrierCountryStorageAllowed) {
        // This runs only when the lowercase code is not in CountryCodes.codes() and Wi-Fi is
        // connected, and the secondary preference is left as it is. Each setter emits a new
        // status, so subscribers see two updates.
        if (status.isWifiConnected) {
          // Turn off mobile data by default for this region
          setBackupOnWifi(true)
          setSharedAlbumsOnWifi(true)
        }
      }
    }
  }

  open fun setBackupOnWifi(wifiOnly: Boolean) {
    // apply updates the in-memory preferences straight away, so buildStatus on the next line
    // already reads the new value.
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_backup_on_wifi", wifiOnly).apply()
    statusSubject.accept(buildStatus())
  }

  open fun setSecondaryBackupOnWifi(wifiOnly: Boolean) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_backup_secondary_on_wifi", wifiOnly).apply()
    statusSubject.accept(buildStatus())
  }

  open fun setSharedAlbumsOnWifi(wifiOnly: Boolean) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_sync_shared_albums_on_wifi", wifiOnly).apply()
    statusSubject.accept(buildStatus())
  }

  data class NetworkStatus(
    val isMobileDataConnected: Boolean,
    val isWifiConnected: Boolean,

    val privateCloudWifiOnly: Boolean,
    val secondaryCloudWifiOnly: Boolean,
    val sharedAlbumsWifiOnly: Boolean,
  ) {
    /**
     * Ignores all three Wi-Fi-only flags and is true whenever either connection is up.
     */
    val isBackupAllowed: Boolean
      get() = isConnectedOn(wifiOnly = false)

    // In Wi-Fi-only mode a mobile data connection does not count
    private fun isConnectedOn(wifiOnly: Boolean): Boolean {
      return if (wifiOnly) isWifiConnected else (isMobileDataConnected || isWifiConnected)
    }

    /**
     * For example, with only mobile data connected and privateCloudWifiOnly true, this returns
     * false while isBackupAllowed is still true.
     */
    fun isPrivateCloudAllowed(): Boolean {
      return isConnectedOn(privateCloudWifiOnly)
    }

    fun isSecondaryAllowed(): Boolean {
      return isConnectedOn(secondaryCloudWifiOnly)
    }

    fun isSharedAlbumsAllowed(): Boolean {
      return isConnectedOn(sharedAlbumsWifiOnly)
    }
  }

  companion object {
  }
}
