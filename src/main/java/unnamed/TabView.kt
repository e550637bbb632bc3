/*
 * View contract for showing, enabling, closing and selecting review-prompt tabs.
 */
package unnamed

interface TabView : BaseView2 {
    fun setVisible(isVisible: Boolean)
    fun setEnabled(isEnabled: Boolean)
    fun close()
    fun selectTab(tab: ReviewPromptType)
}
