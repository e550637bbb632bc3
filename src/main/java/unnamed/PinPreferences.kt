/*
 * Persists PIN-lock settings in shared preferences: attempt counts, lock and unlock times, lock
 * type, fake PIN and face-down behaviour. Each property reads its key on every access and writes
 * through an editor with apply, so the stored value changes in memory at once and on disk later.
 * Only isFakePin also consults the account's features.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import io.reactivex.Single

class PinPreferences(
    context: Context,
    private val accountManifest: Single<AccountManager2>,
    sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context),
): PreferencesHolder(context, sharedPreferences) {
    /**
     * Reads 0 when the key was never written.
     */
    var lockTime: Long
        get() = preferences.getLong("pin-entry-lock-time", 0)
        set(value) = edit().putLong("pin-entry-lock-time", value).apply()

    var resettingPin: Boolean
        get() = preferences.getBoolean("resetting-pin", false)
        set(value) = edit().putBoolean("resetting-pin", value).apply()

    var faceDownLockAction: String
        get() = preferences.getString("pref_face_down_lock_action", "CLOSE_APP") ?: "CLOSE_APP"
        set(value) {
            // An unknown action throws IllegalArgumentException before anything is written, so an
            // unknown action is never stored.
            require(KnownAction.isKnownAction(value)) {
                "Unknown action $value"
            }
            edit().putString("pref_face_down_lock_action", value).apply()
        }

    var faceDownLockIntentLabel: String?
        get() = preferences.getString("pref_face_down_lock_intent_label", null)
        set(value) = edit().putString("pref_face_down_lock_intent_label", value).apply()

    var isFaceDownLock: Boolean
        get() = preferences.getBoolean("pref_face_down_lock", false)
        set(value) = edit().putBoolean("pref_face_down_lock", value).apply()

    var faceDownLockIntent: String
        get() = preferences.getString("pref_face_down_lock_intent", "") ?: ""
        set(value) = edit().putString("pref_face_down_lock_intent", value).apply()

    /**
     * True only when the stored flag is set and the account has FAKE_PIN; && skips the account
     * lookup when the flag is false, otherwise blockingGet blocks the caller until the Single
     * emits and rethrows its error.
     */
    var isFakePin: Boolean
        get() = preferences.getBoolean("pref_fake_pin", false) && accountManifest.blockingGet().hasFeature(PremiumFeature2.FAKE_PIN)
        set(value) = edit().putBoolean("pref_fake_pin", value).apply()

    var isFingerPin: Boolean
        get() = preferences.getBoolean("pref_finger_pin", false)
        set(value) = edit().putBoolean("pref_finger_pin", value).apply()

    var isHideTouches: Boolean
        get() = preferences.getBoolean("pref_hide_touches", false)
        set(value) = edit().putBoolean("pref_hide_touches", value).apply()

    var numberOfTries: Int
        get() = preferences.getInt("pin-entry-number-of-tries", 0)
        set(value) = edit().putInt("pin-entry-number-of-tries", value).apply()

    var isPinTimeout: Boolean
        get() = preferences.getBoolean("pref_pin_timeout", false)
        set(value) = edit().putBoolean("pref_pin_timeout", value).apply()

    /**
     * A missing key yields PIN's id, and a stored id that findById doesn't match also falls back
     * to PIN.
     */
    var lockType: LockType2
        get() = LockType2.findById(preferences.getInt("pref_lock_type", LockType2.PIN.id)) ?: LockType2.PIN
        set(value) {
            edit().putInt("pref_lock_type", value.id).apply()
        }

    var unlockTime: Long
        get() = preferences.getLong("pin-entry-unlock-time", 0)
        set(value) = edit().putLong("pin-entry-unlock-time", value).apply()

    companion object
}
