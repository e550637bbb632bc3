package unnamed

/** The switchboard override screen as its presenter drives it. */
interface FeatureFlagsView : BaseView {
    fun setEnabled(isEnabled: Boolean)
    fun showBucket(bucket: Int, subBucket: Int)
    fun updateOverride(info: SwitchboardOverrideInfo)
    fun showOverrideDialog(info: SwitchboardOverrideInfo)
    fun showOverridesEnabled()
    fun showRestartPrompt()
    fun triggerRebirth()
    fun close()
}
