package unnamed

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri

/** The face-down lock actions. */
object KnownAction {
    const val CLOSE_APP = "CLOSE_APP"
    const val OPEN_APP = "OPEN_APP"
    const val OPEN_WEB = "OPEN_WEB"

    fun isKnownAction(action: String): Boolean = action == CLOSE_APP || action == OPEN_APP || action == OPEN_WEB
}

/**
 * Face-down lock: while the app is in front ([begin] to [end]) and the setting is on, turning the
 * phone face down leaves the app for the home screen, another app or a web page, as set.
 */
class FaceDownLockDetector(context: Context, private val settings: LockPreferences) : SensorEventListener {
    private val context = context.applicationContext
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private var listening = false
    private var started = false

    fun begin() {
        started = true
        resumeListening()
    }

    fun end() {
        started = false
        stopListening()
    }

    /** Starts or stops listening as the setting now says. */
    fun refresh() = resumeListening()

    fun resumeListening() {
        if (!started || !settings.isFaceDownLock) {
            stopListening()
            return
        }
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GRAVITY) ?: return
        if (!listening) {
            listening = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    private fun stopListening() {
        if (listening) sensorManager?.unregisterListener(this)
        listening = false
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    override fun onSensorChanged(event: SensorEvent) {
        // Gravity points out of the screen when the phone lies face down.
        if (event.values[2] < -FACE_DOWN_GRAVITY) {
            stopListening()
            context.startActivity(actionIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    private fun actionIntent(): Intent = when (settings.faceDownLockAction) {
        KnownAction.OPEN_APP -> context.packageManager.getLaunchIntentForPackage(settings.faceDownLockIntent) ?: homeIntent()
        KnownAction.OPEN_WEB -> Intent(Intent.ACTION_VIEW, Uri.parse(settings.faceDownLockIntent))
        else -> homeIntent()
    }

    private fun homeIntent() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)

    companion object {
        private const val FACE_DOWN_GRAVITY = 8f

        /** The text that names a face-down action. */
        fun getActionLabel(context: Context, action: String): String = context.getString(
            when (action) {
                KnownAction.OPEN_APP -> StringRes2.lockActionOpenApp
                KnownAction.OPEN_WEB -> StringRes2.lockActionOpenWeb
                else -> StringRes2.lockActionSummaryCloseApp
            }
        )
    }
}
