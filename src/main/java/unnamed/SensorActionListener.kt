/*
 * A sensor listener whose callbacks do nothing. The companion checks whether an action string
 * exactly matches one of three known names; any other string, including a differently cased one,
 * gives false.
 */
package unnamed

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

internal class SensorActionListener(

) : SensorEventListener {

    override fun onSensorChanged(event: SensorEvent) {
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    companion object {
        fun isKnownAction(action: String): Boolean = when (action) {
            "CLOSE_APP" -> true
            "OPEN_WEB" -> true
            "OPEN_APP" -> true
            else -> false
        }
    }
}
