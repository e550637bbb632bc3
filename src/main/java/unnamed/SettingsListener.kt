/*
 * Callbacks that receive the full settings list on load, change or reset.
 */
package unnamed

interface SettingsListener {

    fun onSettingsLoaded(settings: List<SettingsItem>)

    fun onSettingsChanged(settings: List<SettingsItem>)

    fun onSettingsReset(settings: List<SettingsItem>)
}
