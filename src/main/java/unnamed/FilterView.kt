/*
 * View contract for filtering elements of type E by categorised filter items, with a result count.
 */
package unnamed

interface FilterView<E> : BaseView2 {
    fun refresh()
    fun close()
    fun setFilterCategories(filterCategories: List<List<FilterItem<in E>>>)
    fun clearFilters()
    fun setResultCount(count: Int)
}
