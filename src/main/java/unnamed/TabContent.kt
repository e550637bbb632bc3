/*
 * A view contract that adds showing the tab for a given PickerSource.
 */
package unnamed

interface TabContent : BaseView2 {
    fun showTab(tab: PickerSource)
}
