/*
 * Smooths the device's gravity readings into filteredGravity and derives orientation by rotating
 * it pi/4 about the X axis. The registered callback runs after each reading. start stores the
 * callback and then registers the listener, and release unregisters it and then clears the
 * callback. The listening flag prevents double registration. If the device has no gravity sensor,
 * nothing is registered and both vectors keep their initial values.
 */
package unnamed

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.PI

class GravityTracker(context: Context) {
  companion object {
    /**
     * Each reading moves the filtered vector 10% of the way toward the new one. For example, with
     * z at 1 and readings of 0, z goes to 0.9, then to 0.81.
     */
    private const val FILTERING_FACTOR = 0.1f
  }

  private var changeCallback: (()->Unit)? = null
  private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
  private val sensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)

  var filteredGravity = Vector3.UNIT_Z
    private set
  /**
   * The initial orientation equals what onSensorChanged would derive from the initial
   * filteredGravity of UNIT_Z.
   */
  var orientation = Vector3.UNIT_Z.rotate(Vector3.UNIT_X, PI.toFloat()/4f)

  var listening = false
  val sensorListener = object : SensorEventListener {
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) { /* Do nothing */ }
    override fun onSensorChanged(event: SensorEvent) {
      // Normalizing first means the filter averages only direction, not magnitude.
      val gravity = Vector3.fromArray(event.values).normalized()
      // Low-pass filter toward the latest normalized reading
      filteredGravity = Vector3(
        filteredGravity.x + FILTERING_FACTOR*(gravity.x - filteredGravity.x),
        filteredGravity.y + FILTERING_FACTOR*(gravity.y - filteredGravity.y),
        filteredGravity.z + FILTERING_FACTOR*(gravity.z - filteredGravity.z)
      )
      orientation = filteredGravity.rotate(Vector3.UNIT_X, PI.toFloat()/4f)

      changeCallback?.invoke()
    }
  }

  fun start(onChange: () -> Unit) {
    changeCallback = onChange
    registerListener()
  }

  fun release() {
    unregisterListener()
    changeCallback = null
  }

  fun registerListener() {
    val sensor = sensor

    // Registration happens only when a sensor exists and the listener is not already registered.
    if (sensor != null && !listening) {
      sensorManager.registerListener(
        sensorListener,
        sensor,
        SensorManager.SENSOR_DELAY_GAME)
      listening = true
    }
  }

  fun unregisterListener() {
    if (listening) {
      sensorManager.unregisterListener(sensorListener)
      listening = false
    }
  }
}
