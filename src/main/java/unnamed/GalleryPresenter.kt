/*
 * Keeps the selected picker tab, starting at GALLERY, shows it on each attach, and sends only real
 * changes to the attached view.
 */
package unnamed

class GalleryPresenter : BasePresenter2<TabContent>() {

    private var selectedTab = PickerSource.GALLERY

    override fun attachView(view: TabContent) {
        super.attachView(view)
        view.showTab(selectedTab)
    }

    fun setSelectedTab(tabType: PickerSource) {
        if (tabType != selectedTab) {
            selectedTab = tabType
            view?.showTab(tabType)
        }
    }

}
