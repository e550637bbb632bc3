/*
 * Action bar visibility with the bar active and every action shown.
 */
package unnamed

object FeatureFlags2 : ActionBarVisibility {
    override val isActive = true
    override val isShareVisible = true
    override val isFabVisible = true
    override val isExportVisible = true
    override val isMoveVisible = true
    override val isDeleteVisible = true
}
