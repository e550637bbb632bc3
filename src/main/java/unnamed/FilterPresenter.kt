/*
 * Links a filter view to a FilteredData list. On attach it shows the categories and a result
 * count, which is refreshed on each emission of the list's subject. Toggling or clearing filters
 * updates the list and sends analytics events.
 */
package unnamed

class FilterPresenter<E>(
    private val filterList: FilteredData<*, E>,
    filterCategories: List<List<FilterItem<in E>>>,
    private val analyticsEvents: FilterAnalytics,

    private val analytics: AnalyticsDispatcher
) : BasePresenter2<FilterView<E>>() {
    private val filterCategories: List<List<FilterItem<E>>> = filterCategories as List<List<FilterItem<E>>>

    override fun attachView(view: FilterView<E>) {
        super.attachView(view)
        view.setFilterCategories(filterCategories)

        // With active filters the view shows the filtered size. Without them the view is cleared
        // instead of showing a count.
        val showCount = { list: FilteredData<*, *> ->
            if (list.hasFilters()) {
                view.setResultCount(list.filtered().size)
            } else {
                view.clearFilters()
            }
        }
        // Runs once now so the view is right before the first emission.
        showCount(filterList)
        subscribeObservableNextTracked(filterList.subject, disposables, showCount)
    }

    fun closeView() {
        view?.close()
    }

    fun setFilterSelected(filter: FilterItem<in E>, isSelected: Boolean) {
        // The same unchecked narrowing as filterCategories: an item that takes a supertype of E takes E.
        @Suppress("UNCHECKED_CAST")
        filterList.updateFilter(filter as FilterItem<E>, isSelected)
        // The added "filter option" key replaces any same key in the shared properties.
        analytics.dispatchEvent(
            if (isSelected) analyticsEvents.toggleOn else analyticsEvents.toggleOff,
            analyticsEvents.properties + ("filter option" to filter.key)
        )
    }

    fun refreshFilters() {
        // The refresh and the reset event happen only when clearFilters returns true.
        if (filterList.clearFilters()) {
            view?.refresh()
            analytics.dispatchEvent(
                analyticsEvents.reset,
                analyticsEvents.properties + ("from" to "filter options")
            )
        }
    }
}
