/*
 * Keeps a list of items and a set of selected filters, and tests each item by passing it through
 * transform and then checking it against the filters. Any change to the filter set publishes this
 * object on subject, so subscribers can call filtered() again. setData replaces the items without
 * publishing anything.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class FilteredData<H, E>(private val transform: (H) -> E) {

    val subject: PublishSubject<FilteredData<H, E>> = PublishSubject.create()

    private val filters: MutableSet<FilterItem<E>> = mutableSetOf()

    private var data: List<H> = emptyList()

    fun filtered(): List<H>
            = data.filter { matches(transform(it)) }

    fun hasFilters() = filters.isNotEmpty()

    fun containsFilter(filter: FilterItem<*>) = this.filters.contains(filter)

    fun observeChanges(): Observable<FilteredData<H, E>> = subject

    fun clearFilters(): Boolean {
        if (filters.isNotEmpty()) {
            filters.clear()
            subject.onNext(this)
            return true
        }
        return false
    }

    fun updateFilter(filter: FilterItem<E>, selected: Boolean) {
        // add and remove report whether the set changed, so selecting a filter that is already
        // active, or deselecting one that is absent, emits nothing.
        val changed = if (selected) filters.add(filter)
            else filters.remove(filter)
        if (changed) subject.onNext(this)
    }

    // Passes when any non-reductive filter matches (or there are none) and every reductive filter matches.
    fun matches(element: E): Boolean {
        if (filters.isEmpty()) return true

        val inclusive = filters.filter { !it.reductive }
        val exclusive = filters.filter { it.reductive }

        // For example, with inclusive filters A and B and reductive filter C, an element matching
        // B and C passes, but one matching A and B and not C fails.
        val iMatch = inclusive.isEmpty() || inclusive.any { it.matches(element) }
        val iAnyMiss = exclusive.any { !it.matches(element) }
        return iMatch && !iAnyMiss
    }

    fun setData(data: List<H>) {
        this.data = data
    }
}
