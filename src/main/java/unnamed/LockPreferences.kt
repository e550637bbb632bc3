/*
 * Stores the app-lock settings in the context's default SharedPreferences, which are opened on the
 * first read of prefs. These settings cover lock type and style, PIN timeout, lock and unlock
 * times, the retry count, reset flags, face-down lock options, and fake and fingerprint PIN. Each
 * setter writes one key with apply(), which commits to memory at once and writes to disk in the
 * background. Each getter returns a fixed default when its key is absent. The properties at the
 * end only forward to these functions, so both forms share the same keys.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import io.reactivex.Single

class LockPreferences(
    context: Context,
    private val accountManifest: Single<AccountManager2>
) {
    /**
     * Built by createSynchronizedLazy from the constructor's context and read only through prefs.
     */
    private val preferences = createSynchronizedLazy { createPreferences(context) }

    fun setLockType(value: LockType) {
        // Stores the numeric id, not the enum name. getLockType maps it back with LockType.fromId.
        prefs.edit().putInt("pref_lock_type", value.id).apply()
    }

    /**
     * In SharedPreferences, putting a null string removes the key, so a null themeId makes
     * getLockStyle return null again.
     */
    fun setLockStyle(themeId: String?) {
        prefs.edit().putString("pref_lock_style", themeId).apply()
    }

    fun setPinTimeout(value: Boolean) {
        prefs.edit().putBoolean("pref_pin_timeout", value).apply()
    }

    fun setUnlockTime(time: Long) {
        prefs.edit().putLong("pin-entry-unlock-time", time).apply()
    }

    fun setLockTime(time: Long) {
        prefs.edit().putLong("pin-entry-lock-time", time).apply()
    }

    fun setResetPending(status: Boolean) {
        prefs.edit().putBoolean("redesign-resetting-pin", status).apply()
    }

    fun setPinReset(status: Boolean) {
        prefs.edit().putBoolean("was-pin-reset", status).apply()
    }

    fun getFaceDownLockAction(): String {
        // getString is declared nullable, so the elvis repeats the default to guarantee a non-null
        // result.
        return prefs.getString("pref_face_down_lock_action", "CLOSE_APP") ?: "CLOSE_APP"
    }

    fun getFaceDownLockIntentLabel(): String? {
        return prefs.getString("pref_face_down_lock_intent_label", null)
    }

    fun isFaceDownLock(): Boolean {
        return prefs.getBoolean("pref_face_down_lock", false)
    }

    fun getFaceDownLockIntent(): String {
        return prefs.getString("pref_face_down_lock_intent", "") ?: ""
    }

    fun isFakePin(): Boolean {
        // The && short-circuits. The account Single is only awaited when the stored flag is true,
        // and blockingGet then blocks the calling thread and rethrows any error from the Single.
        // Both conditions must hold.
        return prefs.getBoolean("pref_fake_pin", false) && accountManifest.blockingGet().hasFeature(
            PremiumFeature2.FAKE_PIN
        )
    }

    fun isFingerPin(): Boolean {
        return prefs.getBoolean("pref_finger_pin", false)
    }

    fun isHideTouches(): Boolean {
        return prefs.getBoolean("pref_hide_touches", false)
    }

    /**
     * Returns 0 if no count was ever written. setNumberOfTries stores any Int without bounds.
     */
    fun getNumberOfTries(): Int {
        return prefs.getInt("pin-entry-number-of-tries", 0)
    }

    /**
     * A missing key reads as PIN's id. If fromId yields null for a stored id, the result also
     * falls back to PIN.
     */
    fun getLockType(): LockType {
        return LockType.fromId(
            prefs.getInt(
                "pref_lock_type",
                LockType.PIN.id
            )
        ) ?: LockType.PIN
    }

    fun getLockStyle(): String? {
        return prefs.getString("pref_lock_style", null)
    }

    fun isPinTimeout(): Boolean {
        return prefs.getBoolean("pref_pin_timeout", false)
    }

    fun getUnlockTime(): Long {
        return prefs.getLong("pin-entry-unlock-time", 0L)
    }

    fun getLockTime(): Long {
        return prefs.getLong("pin-entry-lock-time", 0L)
    }

    /**
     * The first read of this property creates the preferences. Every getter and setter goes
     * through it.
     */
    val prefs: SharedPreferences
        get() = preferences.value

    fun isWasPinReset(): Boolean {
        return prefs.getBoolean("was-pin-reset", false)
    }

    fun isResetPending(): Boolean {
        return prefs.getBoolean("redesign-resetting-pin", false)
    }

    fun setFaceDownLockAction(action: String) {
        // An unknown action throws IllegalArgumentException before anything is written.
        require(KnownAction.isKnownAction(action)) { "Unknown action $action" }
        prefs.edit().putString("pref_face_down_lock_action", action).apply()
    }

    fun setFaceDownLockIntentLabel(value: String?) {
        prefs.edit().putString("pref_face_down_lock_intent_label", value).apply()
    }

    fun setFaceDownLock(value: Boolean) {
        prefs.edit().putBoolean("pref_face_down_lock", value).apply()
    }

    fun setFaceDownLockIntent(value: String) {
        prefs.edit().putString("pref_face_down_lock_intent", value).apply()
    }

    fun setFakePin(status: Boolean) {
        prefs.edit().putBoolean("pref_fake_pin", status).apply()
    }

    fun setFingerPin(value: Boolean) {
        prefs.edit().putBoolean("pref_finger_pin", value).apply()
    }

    fun setHideTouches(value: Boolean) {
        prefs.edit().putBoolean("pref_hide_touches", value).apply()
    }

    fun setNumberOfTries(count: Int) {
        prefs.edit().putInt("pin-entry-number-of-tries", count).apply()
    }

    /*
     * The same settings as properties, the form the lock screens read and write them in; each goes
     * through the functions above.
     */
    var lockType: LockType
        /**
         * Without distinct JVM names, this property's accessors would clash with getLockType and
         * setLockType, which have the same JVM signatures. Each property below is renamed for the
         * same reason.
         */
        @JvmName("readLockType") get() = getLockType()
        @JvmName("writeLockType") set(value) = setLockType(value)

    var lockStyle: String?
        @JvmName("readLockStyle") get() = getLockStyle()
        @JvmName("writeLockStyle") set(value) = setLockStyle(value)

    var isPinTimeout: Boolean
        @JvmName("readPinTimeout") get() = isPinTimeout()
        @JvmName("writePinTimeout") set(value) = setPinTimeout(value)

    var unlockTime: Long
        @JvmName("readUnlockTime") get() = getUnlockTime()
        @JvmName("writeUnlockTime") set(value) = setUnlockTime(value)

    var lockTime: Long
        @JvmName("readLockTime") get() = getLockTime()
        @JvmName("writeLockTime") set(value) = setLockTime(value)

    var resetPending: Boolean
        @JvmName("readResetPending") get() = isResetPending()
        @JvmName("writeResetPending") set(value) = setResetPending(value)

    /**
     * Reads and writes the was-pin-reset key through isWasPinReset and setPinReset.
     */
    var isPinReset: Boolean
        @JvmName("readPinReset") get() = isWasPinReset()
        @JvmName("writePinReset") set(value) = setPinReset(value)

    var faceDownLockAction: String
        @JvmName("readFaceDownLockAction") get() = getFaceDownLockAction()
        @JvmName("writeFaceDownLockAction") set(value) = setFaceDownLockAction(value)

    var faceDownLockIntentLabel: String?
        @JvmName("readFaceDownLockIntentLabel") get() = getFaceDownLockIntentLabel()
        @JvmName("writeFaceDownLockIntentLabel") set(value) = setFaceDownLockIntentLabel(value)

    var isFaceDownLock: Boolean
        @JvmName("readFaceDownLock") get() = isFaceDownLock()
        @JvmName("writeFaceDownLock") set(value) = setFaceDownLock(value)

    var faceDownLockIntent: String
        @JvmName("readFaceDownLockIntent") get() = getFaceDownLockIntent()
        @JvmName("writeFaceDownLockIntent") set(value) = setFaceDownLockIntent(value)

    /**
     * Reading still needs the premium feature, so setting this to true can still read back false.
     */
    var isFakePin: Boolean
        @JvmName("readFakePin") get() = isFakePin()
        @JvmName("writeFakePin") set(value) = setFakePin(value)

    var isFingerPin: Boolean
        @JvmName("readFingerPin") get() = isFingerPin()
        @JvmName("writeFingerPin") set(value) = setFingerPin(value)

    var isHideTouches: Boolean
        @JvmName("readHideTouches") get() = isHideTouches()
        @JvmName("writeHideTouches") set(value) = setHideTouches(value)

    var numberOfTries: Int
        @JvmName("readNumberOfTries") get() = getNumberOfTries()
        @JvmName("writeNumberOfTries") set(value) = setNumberOfTries(value)

    /**
     * This property and isFingerPin share one key. The same pairing holds for hideTouches,
     * pinTimeout and faceDownLock below.
     */
    var fingerPin: Boolean
        @JvmName("readIsFingerPin") get() = isFingerPin()
        @JvmName("writeIsFingerPin") set(value) = setFingerPin(value)

    var hideTouches: Boolean
        @JvmName("readIsHideTouches") get() = isHideTouches()
        @JvmName("writeIsHideTouches") set(value) = setHideTouches(value)

    var pinTimeout: Boolean
        @JvmName("readIsPinTimeout") get() = isPinTimeout()
        @JvmName("writeIsPinTimeout") set(value) = setPinTimeout(value)

    var faceDownLock: Boolean
        @JvmName("readIsFaceDownLock") get() = isFaceDownLock()
        @JvmName("writeIsFaceDownLock") set(value) = setFaceDownLock(value)

    companion object {
        private fun createPreferences(context: Context): SharedPreferences {
            // This is the default preferences file for the context, the same one any other
            // default-preferences reader sees.
            return PreferenceManager.getDefaultSharedPreferences(context)
        }
    }
}
