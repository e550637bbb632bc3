/*
 * Rows live in one backing list that the items wrapper, setItems and drag moves all change, each
 * reporting its change to the RecyclerView. Every register variant ends in addSelectableType,
 * whose list position becomes the view type of its rows. Self-binding items instead take negative
 * view types from rowItems, so onCreateViewHolder can tell the two kinds apart by sign. Selection
 * is kept apart from the rows and passed to binders at bind time. Drag must be set up before the
 * adapter is attached, since that is the only moment the touch helper is added.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over items of several classes. Each class is registered with a layout,
 * the number of grid columns its rows span and a binder; the binders of selectable types are also
 * told whether the item is selected. An item that is a [BaseRecyclerItem] builds, binds and spans its
 * own row; items of any other unregistered class can't be shown.
 */
open class EntryAdapter<T : Any> : RecyclerView.Adapter<EntryAdapter.Holder>() {

    /** [row] is the holder a [BaseRecyclerItem] built for this row. */
    class Holder(view: View, val row: RecyclerView.ViewHolder? = null) : RecyclerView.ViewHolder(view)

    /** Told when a drag has moved an item (dragging is on when set with [setClickListener]). */
    interface ItemClickListener<T> {
        /**
         * Called after the move is already made in the rows and reported to the list.
         */
        fun onItemMoved(item: T, from: Int, to: Int)
    }

    /** Told when an item is long-pressed. */
    interface ItemLongClickListener<T> {
        fun onItemInfo(item: T)
    }

    /**
     * One registration; the tag is put on every view inflated for it.
     */
    private class Type(
        val type: Class<*>,
        @LayoutRes val layout: Int,
        val spanSize: Int,
        val startInset: Int,
        val endInset: Int,
        val tag: Any?,
        val binder: (Any, View, Boolean, Int) -> Unit,
    )

    /**
     * typeOf takes the first entry whose class the item is an instance of, so a superclass
     * registered before its subclass also binds the subclass. Re-registering a class moves it to
     * the end and shifts the view types of every entry after it.
     */
    private val types = mutableListOf<Type>()
    /**
     * Matched by equals; setItems does not clear it, so items no longer shown stay selected.
     */
    private val selected = mutableSetOf<Any>()
    private var itemClickListener: ((T) -> Unit)? = null
    private var moveListener: ItemClickListener<T>? = null
    private var longClickListener: ItemLongClickListener<T>? = null
    private var dragEnabled = false
    /**
     * Only the items wrapper checks this; setItems and drag moves always report their changes.
     */
    private var updatesEnabled = true

    private val rows = ArrayList<Any>()
    /**
     * Grows by one per new itemId and is never cleared; entry i stands for view type -(i + 1).
     */
    private val rowItems = mutableListOf<BaseRecyclerItem<*>>()

    /** The rows shown; adding, removing or replacing through it updates the list on screen. */
    var items: MutableList<Any> = object : AbstractMutableList<Any>() {
        override val size: Int get() = rows.size
        override fun get(index: Int): Any = rows[index]
        override fun set(index: Int, element: Any): Any = rows.set(index, element).also { if (updatesEnabled) notifyItemChanged(index) }
        override fun add(index: Int, element: Any) {
            rows.add(index, element)
            if (updatesEnabled) notifyItemInserted(index)
        }
        override fun removeAt(index: Int): Any = rows.removeAt(index).also { if (updatesEnabled) notifyItemRemoved(index) }
    }
        set(value) = setItems(value)

    @JvmName("replaceItems")
    fun setItems(newItems: List<Any>) {
        // The copy is taken before clearing, so passing items itself still works: without it,
        // rows.clear() would empty the list being read and leave the adapter empty.
        val copy = newItems.toList()
        rows.clear()
        rows.addAll(copy)
        notifyDataSetChanged()
    }

    /**
     * The binder is wrapped to drop the selected flag, so rows of this type are not told about
     * selection.
     */
    fun register(type: Class<*>, @LayoutRes layout: Int, spanSize: Int, startInset: Int, endInset: Int, tag: Any?,
                 binder: (Any, View, Int) -> Unit) =
        addSelectableType(type, layout, spanSize, startInset, endInset, tag) { item, view, _, index -> binder(item, view, index) }

    /**
     * Registers with span 1, no insets and no tag.
     */
    inline fun <reified I : Any> register(@LayoutRes layout: Int, noinline binder: (I, View, Int) -> Unit) =
        register(I::class.java, layout, 1, 0, 0, null) { item, view, index -> binder(item as I, view, index) }

    fun registerType(type: Class<*>, @LayoutRes layout: Int, spanSize: Int, startInset: Int, endInset: Int, tag: Any?,
                     binder: (Any, View, Int) -> Unit) = register(type, layout, spanSize, startInset, endInset, tag, binder)

    fun registerType(type: Class<*>, @LayoutRes layout: Int, spanSize: Int, startInset: Int, endInset: Int, tag: Any?,
                     binder: (Any, View, Boolean, Int) -> Unit) =
        addSelectableType(type, layout, spanSize, startInset, endInset, tag, binder)

    fun addType(type: Class<*>, @LayoutRes layout: Int, spanSize: Int, startInset: Int, endInset: Int, tag: Any?,
                binder: (Any, View, Int) -> Unit) = register(type, layout, spanSize, startInset, endInset, tag, binder)

    fun addSelectableType(type: Class<*>, @LayoutRes layout: Int, spanSize: Int, startInset: Int, endInset: Int, tag: Any?,
                          binder: (Any, View, Boolean, Int) -> Unit) {
        // Only a registration for exactly the same class is replaced; subclasses keep theirs.
        types.removeAll { it.type == type }
        types += Type(type, layout, spanSize, startInset, endInset, tag, binder)
    }

    fun setItemClickListener(listener: (T) -> Unit) {
        itemClickListener = listener
    }

    /**
     * dragEnabled is read only in onAttachedToRecyclerView, so this must run before the adapter is
     * set on the RecyclerView.
     */
    fun setClickListener(dragEnabled: Boolean, listener: ItemClickListener<T>) {
        this.dragEnabled = dragEnabled
        moveListener = listener
    }

    fun setLongClickListener(listener: ItemLongClickListener<T>) {
        longClickListener = listener
    }

    fun select(item: Any) {
        // Refreshes only when the item was not selected before, so selecting twice rebinds once.
        if (selected.add(item)) refreshItem(item)
    }

    fun deselect(item: Any) {
        if (selected.remove(item)) refreshItem(item)
    }

    fun isSelected(item: Any): Boolean = item in selected

    fun selectAt(index: Int) = select(items[index])

    val selectedItems: Set<Any>
        get() = selected

    fun clearSelection() {
        // Copied first, because each refresh must run after the set is emptied so the binder sees
        // the item as unselected.
        val previous = selected.toList()
        selected.clear()
        previous.forEach { refreshItem(it) }
    }

    /** While off, changes made through [items] are not reported to the list; the caller reports them. */
    fun setUpdatesEnabled(enabled: Boolean) {
        updatesEnabled = enabled
    }

    fun refreshItem(item: Any) {
        // Only the first row equal to the item is rebound.
        val index = items.indexOf(item)
        if (index >= 0) notifyItemChanged(index)
    }

    /** Rows of each type span the columns it was registered with. */
    fun createSpanSizeLookup(): GridLayoutManager.SpanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        // In a 3-column grid, a type registered with span 3 fills a whole line; a self-binding
        // item spans its itemCount columns instead.
        override fun getSpanSize(position: Int): Int = (items[position] as? BaseRecyclerItem<*>)?.itemCount ?: typeOf(items[position]).spanSize
    }

    /**
     * Built once, so every caller gets the same lookup.
     */
    val spanSizeLookup: GridLayoutManager.SpanSizeLookup by lazy { createSpanSizeLookup() }

    /**
     * getItemViewType, getSpanSize and onBindViewHolder all reach this, so an unregistered item
     * fails as soon as the list asks about its row.
     */
    private fun typeOf(item: Any): Type = types.firstOrNull { it.type.isInstance(item) }
        ?: throw IllegalStateException("No type registered for ${item.javaClass}")

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position] as? BaseRecyclerItem<*> ?: return types.indexOf(typeOf(items[position]))
        // Rows of self-binding items take the negative view types, one per item class.
        val index = rowItems.indexOfFirst { it.itemId == item.itemId }
        // For example, the first self-binding item gets -1, an item with a new itemId gets -2, and
        // any later item with the first one's itemId gets -1 again.
        if (index >= 0) return -1 - index
        rowItems += item
        return -rowItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        if (viewType < 0) {
            // Inverts the mapping in getItemViewType: view type -2 reads rowItems[1], the first
            // item seen with that itemId.
            val row = rowItems[-1 - viewType].viewHolderFactory(parent)
            return Holder(row.itemView, row)
        }
        val type = types[viewType]
        val view = LayoutInflater.from(parent.context).inflate(type.layout, parent, false)
        // The layout's own start and end padding stays unless either inset is non-zero.
        if (type.startInset != 0 || type.endInset != 0) {
            view.setPaddingRelative(type.startInset, view.paddingTop, type.endInset, view.paddingBottom)
        }
        view.tag = type.tag
        return Holder(view)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        // Set before the binder runs, so a binder's own listeners take precedence.
        view.setOnClickListener(itemClickListener?.let { listener -> View.OnClickListener { listener(item as T) } })
        // Returning true consumes the long press.
        view.setOnLongClickListener(longClickListener?.let { listener -> View.OnLongClickListener { listener.onItemInfo(item as T); true } })
        if (item is BaseRecyclerItem<*>) {
            (item as BaseRecyclerItem<RecyclerView.ViewHolder>).bindViewHolder(holder.row!!, position)
            return
        }
        typeOf(item).binder(item, view, item in selected, position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        if (!dragEnabled) return
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END, 0) {
            @Suppress("UNCHECKED_CAST")
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                val fromIndex = from.bindingAdapterPosition
                val toIndex = to.bindingAdapterPosition
                // A position below zero means the holder is not bound to a row at this moment, so
                // the move is refused.
                if (fromIndex < 0 || toIndex < 0) return false
                // The move is made on rows directly, so setUpdatesEnabled(false) can't hold back
                // the move notice; moving 0 to 2 turns [A, B, C] into [B, C, A].
                val item = rows.removeAt(fromIndex)
                rows.add(toIndex, item)
                notifyItemMoved(fromIndex, toIndex)
                moveListener?.onItemMoved(item as T, fromIndex, toIndex)
                return true
            }

            // Swipe directions are 0, so no swipe reaches this.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        }).attachToRecyclerView(recyclerView)
    }
}
