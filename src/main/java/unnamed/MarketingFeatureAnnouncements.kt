/*
 * Tracks which remotely configured feature announcement to show and whether it has already been
 * shown. A switchboard subscription made at construction fills currentFeature from the
 * "marketing-config" values. Each shown feature is recorded by its key in a private preferences
 * file, which clearPreferences wipes.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting

class MarketingFeatureAnnouncements(
    private val context: Context,
    switchboard: SwitchboardConfigManager
) {

    var currentFeature: LockStyle2? = null
        private set

    val hasShownFeaturePreferences: SharedPreferences by lazy {
        context.getSharedPreferences("marketing-feature-announcements", Context.MODE_PRIVATE)
    }

    init {
        switchboard.observeFeature("marketing-config")
            .subscribeObservable { feature ->
                onFeatureConfigUpdated(feature)
            }
    }

    fun onFeatureConfigUpdated(feature: RemoteConfig) {
        // An inactive config or null values leave the previous currentFeature in place. A key that
        // LockStyle2.fromKey cannot parse sets it to null.
        if (feature.isActive(false)) {
            feature.values?.let { values ->
                currentFeature = runCatching {
                    LockStyle2.fromKey(values.getString("key"))
                }.getOrNull()
            }
        }
    }

    fun markFeatureShown(feature: LockStyle2) {
        hasShownFeaturePreferences.edit()
            .putBoolean(feature.key, true)
            .apply()
    }

    fun shouldShowFeature() = when {
        // This returns false whenever DeviceUtils.isWaldoTesting() is true. Otherwise it returns
        // true only when a feature is set and its key has no stored flag.
        DeviceUtils.isWaldoTesting() -> false
        else -> currentFeature?.let { feature ->
            !hasShownFeaturePreferences.getBoolean(feature.key)
        } ?: false
    }

    companion object {
        @VisibleForTesting
        fun clearPreferences(context: Context) {
            context.sharedPreferences("marketing-feature-announcements")
                .edit()
                .clear()
                .apply()
        }
    }
}
