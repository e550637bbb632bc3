package unnamed

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The gallery import grid (PvGalleryImportFragment): square thumbnails of the device's items, a
 * tap toggles an item's selection; the selection is reported to [listener] on every change.
 */
class ImportItemsAdapter(
    private val context: Context,
    private val listener: Listener,
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onSelectionChanged(selected: List<PvGalleryImportItem>, isInSelectionMode: Boolean)
    }

    private class ItemHolder(val cell: SquareCell, val image: ImageView, val duration: TextView, val check: ImageView) :
        RecyclerView.ViewHolder(cell)

    private class LoadingHolder(view: View) : RecyclerView.ViewHolder(view)

    private var items: List<PvGalleryImportItem> = emptyList()
    private var loading = false

    var isInSelectionMode: Boolean = false
        private set

    val isAllSelected: Boolean get() = items.isNotEmpty() && items.all { it.isSelected }

    val selectedItems: List<PvGalleryImportItem> get() = items.filter { it.isSelected }

    fun setItems(items: List<PvGalleryImportItem?>) {
        loading = false
        this.items = items.filterNotNull()
        isInSelectionMode = this.items.any { it.isInSelectionMode }
        notifyDataSetChanged()
    }

    /** Empties the grid and shows a spinner until the next [setItems]. */
    fun showLoading() {
        loading = true
        items = emptyList()
        (recyclerView.layoutManager as? GridLayoutManager)?.let { grid ->
            grid.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) = if (loading) grid.spanCount else 1
            }
        }
        notifyDataSetChanged()
    }

    fun clearSelection() {
        items = items.map { it.resolveTheme(isInSelectionMode = false, isSelected = false) }
        isInSelectionMode = false
        notifyDataSetChanged()
        listener.onSelectionChanged(emptyList(), false)
    }

    private fun toggle(position: Int) {
        val item = items.getOrNull(position) ?: return
        val selected = !item.isSelected
        val stillSelecting = selected || items.any { it !== item && it.isSelected }
        items = items.mapIndexed { i, it ->
            when {
                i == position -> it.resolveTheme(stillSelecting, selected)
                it.isInSelectionMode != stillSelecting -> it.resolveTheme(stillSelecting, it.isSelected)
                else -> it
            }
        }
        if (stillSelecting != isInSelectionMode) {
            isInSelectionMode = stillSelecting
            notifyDataSetChanged()
        } else {
            notifyItemChanged(position)
        }
        listener.onSelectionChanged(selectedItems, isInSelectionMode)
    }

    override fun getItemCount(): Int = if (loading) 1 else items.size

    override fun getItemViewType(position: Int): Int = if (loading) TYPE_LOADING else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_LOADING) {
            val frame = FrameLayout(context)
            frame.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            frame.addView(ProgressBar(context), FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            return LoadingHolder(frame)
        }
        val cell = SquareCell(context)
        cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val image = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        cell.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val duration = TextView(context).apply { setTextColor(Color.WHITE); setShadowLayer(2f, 0f, 0f, Color.BLACK) }
        cell.addView(duration, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        val check = ImageView(context).apply { setImageResource(android.R.drawable.checkbox_on_background) }
        cell.addView(check, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        return ItemHolder(cell, image, duration, check)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ItemHolder) return
        val item = items[position]
        ImageLoader.with(context).load(Uri.parse(item.importItem.thumbUri)).centerCrop().into(holder.image)
        val duration = item.importItem.duration
        holder.duration.setVisibleOrGone(duration != null)
        if (duration != null) {
            val seconds = TimeUnit.MILLISECONDS.toSeconds(duration)
            holder.duration.text = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
        }
        holder.check.setVisibleOrGone(item.isSelected)
        holder.image.alpha = if (item.isInSelectionMode && !item.isSelected) 0.7f else 1f
        holder.cell.setOnClickListener { holder.bindingAdapterPosition.takeIf { it >= 0 }?.let(::toggle) }
    }

    /** A cell as tall as it is wide. */
    class SquareCell(context: Context) : FrameLayout(context) {
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_LOADING = 1
    }
}
