/*
 * Reads and writes sharing settings through Android SharedPreferences. Vault names and member
 * names each live in their own preference file keyed by id. The on switch, available vault ids,
 * hint flags, gallery hint countdown and activation time share the no-argument sharedPreferences()
 * store. Every setter writes with apply(), so the in-memory value changes at once and the disk
 * write follows in the background. Most methods default their Context to App.instance, and the
 * legacy tab names and edu accessors are thin aliases over the same keys.
 */
package unnamed

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.galtetor.app.App

object SharingPrefs {
    /**
     * A separate preference file maps vault id to display name; the member file below maps
     * tracking id to username.
     */
    private const val PREF_FILE_NAME_VAULT_NAMES = "com.galtetor.familyvault.vaultnames"
    private const val PREF_FILE_NAME_VAULT_MEMBERS = "com.galtetor.familyvault.vaultmembers"
    private const val PREF_ENABLED = "PREF_SHARING_ENABLED"
    private const val PREF_AVAILABLE_VAULTS = "PREF_AVAILABLE_VAULTS"
    private const val PREF_ALBUM_HINT_DISMISSED = "PREF_SHARING_ALBUM_HINT_DISMISSED"
    private const val PREF_GALLERY_HINT_COUNTDOWN = "PREF_SHARING_GALLERY_HINT_COUNTDOWN"
    private const val PREF_TAB_HINT_DISMISSED = "PREF_SHARING_TAB_HINT_DISMISSED"
    private const val PREF_ACTIVATION_DATE = "PREF_SHARING_ACTIVATION_DATE"
    private const val PREF_PRIVATE_ALBUM_HINT_DISMISSED = "PREF_SHARING_PRIVATE_ALBUM_HINT_DISMISSED"
    private const val PREF_PRIVATE_TAB_HINT_DISMISSED = "PREF_SHARING_PRIVATE_TAB_HINT_DISMISSED"

    @JvmStatic
    fun isSharingEnabled(context: Context = App.instance): Boolean {
        // Both conditions must hold. The stored switch defaults to true, so a brand with shared
        // albums has sharing on until setSharingEnabled(false) is stored.
        return AppBrand.brand.hasSharedAlbums() &&
                context.sharedPreferences().getBoolean(PREF_ENABLED, true)
    }

    @JvmStatic
    fun getVaultName(vaultId: String): String? {
        // Always reads through App.instance; call findVaultName to pass another Context.
        return findVaultName(vaultId)
    }

    @JvmStatic
    fun findVaultName(vaultId: String, context: Context = App.instance): String? {
        val sharedPreferences = context.sharedPreferences(PREF_FILE_NAME_VAULT_NAMES)
        return sharedPreferences.getString(vaultId)
    }

    @JvmStatic
    fun getAvailableVaults(context: Context = App.instance): Set<String> {
        val prefs = context.sharedPreferences()
        return prefs.getStringSet(PREF_AVAILABLE_VAULTS)
    }

    @JvmStatic
    fun setVaultName(vaultId: String, vaultName: String, context: Context = App.instance) {
        val editor = context.sharedPreferences(PREF_FILE_NAME_VAULT_NAMES).edit()
        editor.putString(vaultId, vaultName)
        editor.apply()
    }

    @JvmStatic
    @VisibleForTesting
    fun clearVaultName(manifestId: String, context: Context = App.instance) {
        val editor = context.sharedPreferences(PREF_FILE_NAME_VAULT_NAMES).edit()
        // Putting null for a key removes it from SharedPreferences, so a later lookup finds no
        // name.
        editor.putString(manifestId, null)
        editor.apply()
    }

    @JvmStatic
    fun getVaultMemberName(trackingId: String, context: Context = App.instance): String? {
        return context.sharedPreferences(PREF_FILE_NAME_VAULT_MEMBERS).getString(trackingId)
    }

    @JvmStatic
    fun setAvailableVaults(vaultIds: Set<String>, context: Context = App.instance) {
        val editor = context.sharedPreferences().edit()
        editor.putStringSet(PREF_AVAILABLE_VAULTS, vaultIds)
        editor.apply()
    }

    @JvmStatic
    fun setVaultMemberName(trackingId: String, username: String, context: Context = App.instance) {
        val editor = context.sharedPreferences(PREF_FILE_NAME_VAULT_MEMBERS).edit()
        editor.putString(trackingId, username)
        editor.apply()
    }

    fun setSharingEnabled(enabled: Boolean, context: Context = App.instance) {
        val editor = context.sharedPreferences().edit()
        editor.putBoolean(PREF_ENABLED, enabled)
        editor.apply()
    }

    fun isAlbumHintDismissed(context: Context = App.instance): Boolean {
        val prefs = context.sharedPreferences()
        return prefs.getBoolean(PREF_ALBUM_HINT_DISMISSED, false)
    }

    fun setAlbumHintDismissed(dismissed: Boolean, context: Context = App.instance) {
        val editor = context.sharedPreferences().edit()
        editor.putBoolean(PREF_ALBUM_HINT_DISMISSED, dismissed)
        editor.apply()
    }

    fun getGalleryHintCountdown(context: Context = App.instance): Int {
        val prefs = context.sharedPreferences()
        return prefs.getInt(PREF_GALLERY_HINT_COUNTDOWN, 2)
    }

    fun setGalleryHintCountdown(amount: Int, context: Context = App.instance) {
        val editor = context.sharedPreferences().edit()
        editor.putInt(PREF_GALLERY_HINT_COUNTDOWN, amount)
        editor.apply()
    }

    // Decrements the gallery hint countdown; returns 'true' once it reaches zero.
    fun decrementGalleryHint(context: Context = App.instance): Boolean {
        val prefs = context.sharedPreferences()
        // A countdown that was never stored yields false here, even though the getter reports 2.
        // The countdown therefore only runs after setGalleryHintCountdown has stored a value.
        if (!prefs.contains(PREF_GALLERY_HINT_COUNTDOWN)) return false

        val countdown = prefs.getInt(PREF_GALLERY_HINT_COUNTDOWN, 2) - 1
        // Once the stored value is 0, the next call computes -1, returns false and writes nothing,
        // so true comes back only once. For example, a stored 2 gives false, then true, then false
        // on every later call.
        if (countdown < 0) return false

        val editor = prefs.edit()
        editor.putInt(PREF_GALLERY_HINT_COUNTDOWN, countdown)
        editor.apply()
        return countdown == 0
    }

    fun isTabHintDismissed(context: Context = App.instance): Boolean =
        context.sharedPreferences().getBoolean(PREF_TAB_HINT_DISMISSED, false)

    fun setTabHintDismissed(dismissed: Boolean, context: Context = App.instance) =
        with(context.sharedPreferences().edit()) {
            putBoolean(PREF_TAB_HINT_DISMISSED, dismissed)
        }.apply()

    /**
     * Has no default Context; returns 0 when no activation time was stored.
     */
    fun getActivationDate(context: Context): Long =
        context.sharedPreferences().getLong(PREF_ACTIVATION_DATE, 0)

    fun setActivationDate(milliseconds: Long, context: Context = App.instance) =
        with(context.sharedPreferences().edit()) {
            putLong(PREF_ACTIVATION_DATE, milliseconds)
        }.apply()

    fun isPrivateTabHintDismissed(context: Context = App.instance): Boolean =
        context.sharedPreferences().getBoolean(PREF_PRIVATE_TAB_HINT_DISMISSED, true)

    fun setPrivateTabHintDismissed(dismissed: Boolean, context: Context = App.instance) =
        with(context.sharedPreferences().edit()) {
            putBoolean(PREF_PRIVATE_TAB_HINT_DISMISSED, dismissed)
        }.apply()

    fun isPrivateAlbumHintDismissed(context: Context = App.instance): Boolean =
        context.sharedPreferences().getBoolean(PREF_PRIVATE_ALBUM_HINT_DISMISSED, true)

    fun setPrivateAlbumHintDismissed(dismissed: Boolean, context: Context = App.instance) =
        with(context.sharedPreferences().edit()) {
            putBoolean(PREF_PRIVATE_ALBUM_HINT_DISMISSED, dismissed)
        }.apply()

    /** The legacy home's names: sharing is available when it is on; a tab is seen once its hint is dismissed. */
    fun isSharingAvailable(context: Context = App.instance): Boolean = isSharingEnabled(context)

    /**
     * The first tab maps to the private tab hint and the second tab to the general tab hint, so
     * both naming schemes read and write the same keys.
     */
    fun wasFirstTabSeen(context: Context = App.instance): Boolean = isPrivateTabHintDismissed(context)

    fun setFirstTabSeen(seen: Boolean, context: Context = App.instance) = setPrivateTabHintDismissed(seen, context)

    fun wasSecondTabSeen(context: Context = App.instance): Boolean = isTabHintDismissed(context)

    fun setSecondTabSeen(seen: Boolean, context: Context = App.instance) = setTabHintDismissed(seen, context)

    /** The album lists read these as SharingPrefs.instance.x. */
    val instance: SharingPrefs get() = this

    /** The shared albums tips show while sharing is on and their hints were not dismissed. */
    fun shouldShowSharingEdu(context: Context = App.instance): Boolean =
        isSharingEnabled(context) && !isAlbumHintDismissed(context)

    /**
     * Always uses App.instance. The key constants are declared at the end of the object, which
     * works because const values are inlined at compile time.
     */
    var isSharingEduInvitedDismissed: Boolean
        get() = App.instance.sharedPreferences().getBoolean(PREF_EDU_INVITED_DISMISSED, false)
        set(value) = App.instance.sharedPreferences().edit().putBoolean(PREF_EDU_INVITED_DISMISSED, value).apply()

    var isSharingEduExistDismissed: Boolean
        get() = App.instance.sharedPreferences().getBoolean(PREF_EDU_EXIST_DISMISSED, false)
        set(value) = App.instance.sharedPreferences().edit().putBoolean(PREF_EDU_EXIST_DISMISSED, value).apply()

    /** The names of the shared vaults this device knows. */
    fun getVaultNames(context: Context = App.instance): List<String> =
        getAvailableVaults(context).mapNotNull { findVaultName(it, context) }

    private const val PREF_EDU_INVITED_DISMISSED = "PREF_SHARING_EDU_INVITED_DISMISSED"
    private const val PREF_EDU_EXIST_DISMISSED = "PREF_SHARING_EDU_EXIST_DISMISSED"
}
