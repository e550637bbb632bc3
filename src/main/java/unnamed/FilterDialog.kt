/*
 * A bottom sheet listing filter categories, driven by FilterPresenter: button clicks and row
 * selections go to the presenter, which calls back the FilterView methods here to show counts,
 * rebuild or redraw the list, and close. The presenter is built from the same list, categories and
 * analytics passed to the constructor.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App

class FilterDialog<E>(
    activity: AppCompatActivity,
    val filterList: FilteredData<*, E>,
    filterCategories: List<List<FilterItem<in E>>>,
    private val filterAnalytics: FilterAnalytics
) : BasePresenterBottomSheet<FilterView<E>, FilterPresenter<E>>(activity), FilterView<E>
{
    /**
     * Kept as a field because createPresenter needs the categories and the constructor parameter
     * alone is not a property.
     */
    private val filterCategories: List<List<FilterItem<in E>>> = filterCategories
    private val binding = FilterDialogBinding.inflate(layoutInflater)

    init {
        BottomSheetHelper.showInBottomSheet(this, binding.root)
        binding.resetButton.setOnClickListener(::onResetClicked)
        binding.applyButton.setOnClickListener(::onApplyClicked)
    }

    /** Reset clears the selected filters (and reports the reset); apply closes the sheet on the filtered list. */
    private fun onResetClicked(view: View) {
        presenter.refreshFilters()
    }

    private fun onApplyClicked(view: View) {
        presenter.closeView()
    }

    override fun clearFilters() {
        binding.resultCount.setText(StringRes.filtersCleared)
    }

    override fun setResultCount(count: Int) {
        // The count is passed twice: once to pick the plural form and once as the format argument.
        // For example, 1 picks the singular text.
        binding.resultCount.text = context.resources.getQuantityString(PluralRes.filterResultCount, count, count)
    }

    override fun setFilterCategories(filterCategories: List<List<FilterItem<in E>>>) {
        // Builds a new adapter on each call, replacing the old one, and routes row selection to
        // the presenter.
        binding.filterCategoryList.adapter = FilterListAdapter(
            presenter::setFilterSelected, filterList, filterCategories
        )
    }

    override fun close() {
        dismissSafely()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun refresh() {
        // Redraws every row. The safe call makes this do nothing if no adapter is set yet.
        binding.filterCategoryList.adapter?.notifyDataSetChanged()
    }

    override fun createPresenter(): FilterPresenter<E> {
        return FilterPresenter(filterList, filterCategories, filterAnalytics, App.appConfig)
    }
}

/** The album screen's filter sheet under the name the navigator opens it by. */
typealias AlbumFiltersDialog<E> = FilterDialog<E>
