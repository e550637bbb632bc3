package unnamed

/** A premium-feature settings screen: shows whether its feature is on. */
interface SettingsView {
    fun setStatus(status: Boolean)
}
