/*
 * Base for a view holder of gallery list items. createView inflates and keeps the view, while bind
 * or bindWithPayloads record position and item before calling the subclass hooks, and detach
 * clears them again. Subclasses supply inflateView, onBind and getThumbnailView; the other
 * lifecycle hooks default to doing nothing.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.CallSuper

abstract class BaseGalleryFragment {
    open fun onBindPayloads(item: ListItem, payloads: List<Any>) {
        // When payloads are present nothing is rebound by default; subclasses override this to
        // apply partial updates.
        if (payloads.isEmpty()) {
            onBind(item)
        }
    }

    @CallSuper
    open fun bindWithPayloads(position: Int, item: ListItem, payloads: List<Any>) {
        this.position = position
        this.item = item
        onBindPayloads(item, payloads)
    }
    open fun onViewRecycled() { }
    open fun onStart() { }
    open fun onStop() { }
    open fun onAttach() { }
    open fun onDetach() { }
    open fun onScrolled(top: Int, bottom: Int) { }
    abstract fun onBind(item: ListItem)
    abstract fun inflateView(layoutInflater: LayoutInflater, parent: ViewGroup): View
    abstract fun getThumbnailView(): ImageView?

    var item: ListItem? = null
        private set
    lateinit var view: View
    var selected = false
    var expanded = false
    var position = -1
        private set
    var listener: MediaViewerCallbacks? = null

    fun attach() {
        onAttach()
    }

    fun detach() {
        onDetach()
        // -1 marks an unbound holder, the same as the initial value.
        position = -1
        item = null
    }

    @CallSuper
    open fun bind(position: Int, item: ListItem) {
        this.position = position
        this.item = item

        onBind(item)
    }

    @CallSuper
    open fun createView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        view = inflateView(layoutInflater, container)

        return view
    }
    /**
     * Reads from view, so it throws until createView has run.
     */
    val context: Context
        get() = view.context


    fun recycle() {
        onViewRecycled()
    }
}
