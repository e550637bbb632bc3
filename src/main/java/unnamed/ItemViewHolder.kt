package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

/**
 * One page of the media viewer's pager. It makes its view once, is bound to an item, started and
 * stopped while the viewer shows, and detached when its item leaves it.
 */
abstract class ItemViewHolder {

    private var pageView: View? = null

    /** The view a page wraps its own view in, when it does; the pager shows it instead. */
    var viewBindingView: View? = null

    /** What the pager shows for this page. */
    val view: View get() = viewBindingView ?: checkNotNull(pageView) { "createView has not run" }

    var item: GalleryListItem? = null
        private set

    /** The position the page is bound to; -1 while detached. */
    var adapterPosition = -1
        private set

    var listener: MediaViewerCallbacks? = null
        private set
    val callbacks: MediaViewerCallbacks? get() = listener

    val context: Context get() = view.context
    fun requireContext() = context
    fun pageContext() = context

    abstract val thumbnailView: ImageView?

    abstract fun inflateView(layoutInflater: LayoutInflater, parent: ViewGroup): View

    open fun createView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        inflateView(layoutInflater, container).also { pageView = it }

    fun setListener(listener: MediaViewerCallbacks?) {
        this.listener = listener
    }

    fun bind(position: Int, item: GalleryListItem) {
        adapterPosition = position
        this.item = item
        onBind(item)
        onAttach()
    }

    fun bindWithPayloads(position: Int, item: GalleryListItem, payloads: List<Any>) {
        adapterPosition = position
        this.item = item
        onBind(item, payloads)
    }

    /** The viewer shows again. */
    fun attach() = onStart()

    /** The viewer no longer shows. */
    fun recycle() = onStop()

    fun detach() {
        adapterPosition = -1
        onDetach()
        onViewRecycled()
    }

    fun setSelected(selected: Boolean) {
        view.isSelected = selected
    }

    fun setExpanded(expanded: Boolean) {
        view.isActivated = expanded
    }

    /** What setExpanded last set: the page's view carries it as its activated state. */
    val isExpanded: Boolean get() = view.isActivated

    open fun isZoomable() = true

    open fun onBind(item: GalleryListItem) {
    }

    open fun onBind(item: GalleryListItem, payloads: List<Any>) = onBind(item)

    open fun onScrolled(top: Int, bottom: Int) {
    }

    open fun onAttach() {
    }

    open fun onDetach() {
    }

    open fun onStart() {
    }

    open fun onStop() {
    }

    open fun onViewRecycled() {
    }
}
