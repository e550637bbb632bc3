/*
 * Reports device identity: an id cached in shared preferences, a readable name built from build
 * fields or the system setting, and whether the model is on a fixed list.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.core.content.edit
import java.util.UUID

object DeviceInfo3 {
    @JvmStatic
    fun getDeviceId(context: Context): String {
        // Locking on the object stops two concurrent first calls from each storing a different id.
        synchronized(this) {
            val sharedPrefs = sharedPreferences(context, "device_id.xml")
            val deviceId = sharedPrefs.getString("device_id", null)
            if (deviceId == null) {
                val androidId = Settings.Secure.getString(context.contentResolver,
                        Settings.Secure.ANDROID_ID)
                // A random UUID is used only when ANDROID_ID is null; once stored, later calls
                // return the saved value.
                val newDeviceId = if (androidId != null) androidId else UUID.randomUUID().toString()
                sharedPrefs.edit {
                    putString("device_id", newDeviceId)
                }
                return newDeviceId
            }
            return deviceId
        }
    }

    @JvmStatic
    fun getDeviceName(context: Context): String {
        val manufacturer = Build.MANUFACTURER
        var deviceName = Build.MODEL
        // The check is case-sensitive. For example, manufacturer "Acme" with model "X1" gives
        // "Acme X1".
        if (!deviceName.contains(manufacturer)) {
            deviceName = "$manufacturer $deviceName"
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)?.let {
                deviceName = it
            }
        }

        return deviceName
    }

    @JvmStatic
    fun isPixelDevice() =
            arrayOf("Nexus 6P", "Nexus 5X", "Pixel", "Pixel XL").contains(Build.MODEL)
}
