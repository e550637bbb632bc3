/*
 * Declares the display operations a media settings screen exposes, from item counts and backup
 * status to mode flags.
 */
package unnamed

interface MediaSettingsView2: BaseView2 {
    fun showItemCount(count: Int, hasNewItems: Boolean)
    fun showBreakinStats(breakinStats: BreakinStats)
    fun setStatus(status: BackupStatus)
    fun setVisible(isVisible: Boolean)
    fun setTooltipManager(tooltipManager: TooltipManager)
    fun setMorpheusMode(isMorpheus: Boolean)
    fun setLabsVisible(isVisible: Boolean)
}
