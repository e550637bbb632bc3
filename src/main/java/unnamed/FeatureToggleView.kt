package unnamed

/** The switchboard testing screen as its presenter drives it. */
interface FeatureToggleView {
    fun setMasterChecked(isChecked: Boolean)
    fun setAndroidChangeChecked(key: String, isChecked: Boolean)
    fun setFeatureChecked(key: String, isChecked: Boolean)
    fun showRestartDialog()
    fun showChangeSaved()
    fun showAndroidChanges()
    fun hideAndroidChanges()
}

typealias SwitchboardView = FeatureToggleView
