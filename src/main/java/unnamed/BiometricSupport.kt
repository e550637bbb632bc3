/*
 * Checks whether the device can read fingerprints and turns a platform fingerprint read into an
 * RxJava stream of AuthResult values. The running read's CancellationSignal is kept in
 * BiometricSupport.cancellation, so a new read or a call to cancel() stops the previous one, and
 * disposing a stream cancels its own read. Success and hard errors end the stream; a rejected
 * finger or a help message leaves the read going.
 */
package unnamed

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import com.galtetor.app.App
import io.reactivex.Observable

/** Whether the device can read fingerprints, and cancelling a running [FingerprintAuthenticator] read. */
@Suppress("DEPRECATION")
object BiometricSupport {
    /**
     * The signal of the latest read; internal so FingerprintAuthenticator can store it.
     */
    internal var cancellation: CancellationSignal? = null

    private val manager get() = FingerprintManagerCompat.from(App.instance)

    fun isHardwareAvailable(): Boolean = manager.isHardwareDetected

    fun hasEnrolledFingerprints(): Boolean = manager.hasEnrolledFingerprints()

    /**
     * Needs both a sensor and at least one enrolled finger, so a device with a sensor but no
     * fingers enrolled gives false.
     */
    fun isAvailable(): Boolean = isHardwareAvailable() && hasEnrolledFingerprints()

    fun cancel() {
        cancellation?.cancel()
        cancellation = null
    }
}

/** Reads fingerprints until one is recognised or the read fails for good; each attempt is one [AuthResult]. */
@Suppress("DEPRECATION")
object FingerprintAuthenticator {
    fun authenticate(): Observable<AuthResult> = Observable.create { emitter ->
        val signal = CancellationSignal()
        // Stops any read still running before this one takes the shared slot.
        BiometricSupport.cancel()
        BiometricSupport.cancellation = signal
        // Disposing the subscriber cancels this read's own signal.
        emitter.setCancellable { signal.cancel() }
        FingerprintManagerCompat.from(App.instance).authenticate(null, 0, signal, object : FingerprintManagerCompat.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
                emitter.onNext(AuthResult(AuthResult.ResultType.SUCCESS, null, null, 0, 0))
                emitter.onComplete()
            }

            // A finger was read but not recognised; the read goes on, so the stream stays open.
            override fun onAuthenticationFailed() {
                emitter.onNext(AuthResult(AuthResult.ResultType.NONFATAL_FAILURE, FingerprintError.AUTHENTICATION_FAILED, null, 0, 0))
            }

            override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence) {
                emitter.onNext(AuthResult(AuthResult.ResultType.NONFATAL_FAILURE, FingerprintError.SENSOR_FAILED, helpString, 0, helpMsgId))
            }

            // A hard error ends the read: both lockout codes map to LOCKED_OUT, codes not listed
            // map to UNKNOWN, and the platform's message and code are passed on.
            override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
                val error = when (errMsgId) {
                    FINGERPRINT_ERROR_LOCKOUT, FINGERPRINT_ERROR_LOCKOUT_PERMANENT -> FingerprintError.LOCKED_OUT
                    FINGERPRINT_ERROR_TIMEOUT -> FingerprintError.TIMEOUT
                    FINGERPRINT_ERROR_NO_FINGERPRINTS -> FingerprintError.NO_FINGERPRINTS_REGISTERED
                    FINGERPRINT_ERROR_HW_UNAVAILABLE -> FingerprintError.HARDWARE_UNAVAILABLE
                    else -> FingerprintError.UNKNOWN
                }
                emitter.onNext(AuthResult(AuthResult.ResultType.FATAL_FAILURE, error, errString, 0, errMsgId))
                emitter.onComplete()
            }
        }, null)
    }

    // The platform's fingerprint error codes.
    private const val FINGERPRINT_ERROR_HW_UNAVAILABLE = 1
    private const val FINGERPRINT_ERROR_TIMEOUT = 3
    private const val FINGERPRINT_ERROR_LOCKOUT = 7
    private const val FINGERPRINT_ERROR_LOCKOUT_PERMANENT = 9
    private const val FINGERPRINT_ERROR_NO_FINGERPRINTS = 11
}
