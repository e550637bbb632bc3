/*
 * Singleton helpers that read device facts from Build, system settings and resources. The device
 * id is stored in the device_id.xml preferences on first request, so later calls return the same
 * value. The display name prefers the user-set global device name where the platform has one. The
 * other helpers detect test environments, low-RAM devices and screen size, which lockPortrait
 * uses.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.res.Configuration
import android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE
import android.os.Build
import android.provider.Settings
import androidx.core.content.edit
import java.util.UUID

object DeviceUtils {

    @JvmStatic
    fun deviceInfo(context: Context): DeviceInfo2 {
        return DeviceInfo2(
            deviceId = getDeviceId(context),
            deviceName = getDeviceName(context),
        )
    }

    @JvmStatic
    fun deviceModelName(): String {
        val manufacturer: String = Build.MANUFACTURER
        val model: String = Build.MODEL
        // The check is case-sensitive: manufacturer "Acme" with model "Acme X1" gives "Acme X1",
        // and model "X1" also gives "Acme X1".
        return when {
            model.contains(manufacturer) -> model
            else -> "$manufacturer $model"
        }
    }

    @JvmStatic
    fun getDeviceId(context: Context): String {
        // Holding the object's lock makes the read-then-store step atomic, so concurrent first
        // calls cannot save two different ids.
        synchronized(this) {
            val preferences = context.sharedPreferences("device_id.xml")
            val deviceId = preferences.getString("device_id", null)
            if (deviceId != null) return deviceId
            // A random UUID is used when ANDROID_ID is null, and once saved it is returned on
            // every later call.
            val newDeviceId = Settings.Secure
                .getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: UUID.randomUUID().toString()
            preferences.edit {
                putString("device_id", newDeviceId)
            }
            return newDeviceId
        }
    }

    @JvmStatic
    fun getDeviceName(context: Context): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val devicePrettyName = when {
            model.contains(manufacturer) -> model
            else -> "$manufacturer $model"
        }
        // DEVICE_NAME exists only from API 25; below that, or when the setting is unset, the
        // manufacturer-plus-model string is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            return Settings.Global
                .getString(context.contentResolver, Settings.Global.DEVICE_NAME) ?: devicePrettyName
        }
        return devicePrettyName
    }

    @JvmStatic
    fun getScreenSizeCategory(context: Context): Int {
        // The mask keeps only the size bits, giving one of the SCREENLAYOUT_SIZE_* constants that
        // lockPortrait compares with LARGE.
        return context.getResources().getConfiguration().screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
    }

    @JvmStatic
    fun isEspressoPresent(): Boolean {
        return try {
            // Loading succeeds only when Espresso is on the classpath; any Throwable, linkage
            // errors included, counts as absent.
            Class.forName("androidx.test.espresso.Espresso")
            true
        } catch (_: Throwable) {
            false
        }
    }

    @JvmStatic
    /** A low-RAM (Go edition) device, where onboarding keeps to its essential screens. */
    fun isLimitedDevice(): Boolean =
        (com.galtetor.app.App.instance.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager).isLowRamDevice

    fun isWaldoTesting(): Boolean {
        val insideWaldo = try {
            System.getProperty("INSIDE_WALDO", "0")
        } catch (_: Throwable) {
            null
        }
        // A missing property reads as "0", so null occurs only when reading throws, and then
        // Espresso is not checked.
        return when {
            insideWaldo == null -> false
            insideWaldo == "1" -> true
            isEspressoPresent() -> true
            else -> false
        }
    }

    // Only screens smaller than "large" are locked to portrait.
    @JvmStatic
    @SuppressLint("SourceLockedOrientationActivity")
    fun lockPortrait(activity: Activity) {
        if (getScreenSizeCategory(activity) < SCREENLAYOUT_SIZE_LARGE) {
            activity.setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT)
        }
    }
}
