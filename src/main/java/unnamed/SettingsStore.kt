/*
 * Declares storage for an enabled flag and an optional cached key.
 */
package unnamed

interface SettingsStore {
    fun getEnabled(): Boolean
    fun setEnabled(value: Boolean)
    fun getCachedKey(): String?
    fun setCachedKey(value: String?)
}
