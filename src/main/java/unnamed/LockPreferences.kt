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
     * SharedPreferences are opened only on the first access to prefs, not when the object is
     * constructed.
     */
    private val preferences = createSynchronizedLazy { createPreferences(context) }

    /**
     * Stores the LockType id, not its name. A missing key or an id that fromId does not map both
     * read as PIN.
     */
    var lockType: LockType
        get() = LockType.Companion.fromId(prefs.getInt("pref_lock_type", LockType.PIN.id)) ?: LockType.PIN
        set(value) = prefs.edit().putInt("pref_lock_type", value.id).apply()

    /**
     * A null themeId removes the stored style, so lockStyle reads null again.
     */
    var lockStyle: String?
        get() = prefs.getString("pref_lock_style", null)
        set(themeId) = prefs.edit().putString("pref_lock_style", themeId).apply()

    var isPinTimeout: Boolean
        get() = prefs.getBoolean("pref_pin_timeout", false)
        set(value) = prefs.edit().putBoolean("pref_pin_timeout", value).apply()

    /**
     * Reads 0 when no unlock time has been stored.
     */
    var unlockTime: Long
        get() = prefs.getLong("pin-entry-unlock-time", 0L)
        set(time) = prefs.edit().putLong("pin-entry-unlock-time", time).apply()

    var lockTime: Long
        get() = prefs.getLong("pin-entry-lock-time", 0L)
        set(time) = prefs.edit().putLong("pin-entry-lock-time", time).apply()

    var resetPending: Boolean
        get() = prefs.getBoolean("redesign-resetting-pin", false)
        set(status) = prefs.edit().putBoolean("redesign-resetting-pin", status).apply()

    var isPinReset: Boolean
        get() = prefs.getBoolean("was-pin-reset", false)
        set(status) = prefs.edit().putBoolean("was-pin-reset", status).apply()

    /**
     * Reads CLOSE_APP when nothing is stored; the elvis also covers a null result from getString.
     * Unknown actions throw IllegalArgumentException and nothing is stored.
     */
    var faceDownLockAction: String
        get() = prefs.getString("pref_face_down_lock_action", "CLOSE_APP") ?: "CLOSE_APP"
        set(action) {
            require(KnownAction.isKnownAction(action)) { "Unknown action $action" }
            prefs.edit().putString("pref_face_down_lock_action", action).apply()
        }

    var faceDownLockIntentLabel: String?
        get() = prefs.getString("pref_face_down_lock_intent_label", null)
        set(value) = prefs.edit().putString("pref_face_down_lock_intent_label", value).apply()

    var isFaceDownLock: Boolean
        get() = prefs.getBoolean("pref_face_down_lock", false)
        set(value) = prefs.edit().putBoolean("pref_face_down_lock", value).apply()

    var faceDownLockIntent: String
        get() = prefs.getString("pref_face_down_lock_intent", "") ?: ""
        set(value) = prefs.edit().putString("pref_face_down_lock_intent", value).apply()

    /**
     * Needs both the stored flag and the FAKE_PIN feature. With && the account is read only when
     * the flag is set, and blockingGet blocks the calling thread until the Single emits or fails.
     */
    var isFakePin: Boolean
        get() = prefs.getBoolean("pref_fake_pin", false) && accountManifest.blockingGet().hasFeature(
            PremiumFeature2.FAKE_PIN
        )
        set(status) = prefs.edit().putBoolean("pref_fake_pin", status).apply()

    var isFingerPin: Boolean
        get() = prefs.getBoolean("pref_finger_pin", false)
        set(value) = prefs.edit().putBoolean("pref_finger_pin", value).apply()

    var isHideTouches: Boolean
        get() = prefs.getBoolean("pref_hide_touches", false)
        set(value) = prefs.edit().putBoolean("pref_hide_touches", value).apply()

    var numberOfTries: Int
        get() = prefs.getInt("pin-entry-number-of-tries", 0)
        set(count) = prefs.edit().putInt("pin-entry-number-of-tries", count).apply()

    val prefs: SharedPreferences
        get() = preferences.value

    companion object {
        private fun createPreferences(context: Context): SharedPreferences {
            return PreferenceManager.getDefaultSharedPreferences(context)
        }
    }
}
