/*
 * Backs a RecyclerView of lock-screen style previews, which may be led by an add-style cell.
 * updateStyles replaces the item list and lets DiffUtil dispatch the changes. selectedStyleId
 * tracks the chosen style and notifies only the old and new rows, each with a selection payload.
 * That payload reaches the three-argument onBindViewHolder, where LockStyleViewHolder fades the
 * selection marker instead of rebuilding its preview; a full bind rebuilds the preview sized to
 * the whole display. inputMethod, set by updateStyles, is read by every later preview bind.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.rewrite.redesign.lockscreen.style.PvLockStylePreview

class LockStyleAdapter(
    private val activity: AppCompatActivity,
    private val listener: ActionListener?,
    private val appTheme: AppTheme?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val layoutInflater = LayoutInflater.from(activity)
    private val items = mutableListOf<LockStyleItem>()
    /**
     * Defaults to PIN until updateStyles supplies another type; every preview built after that
     * uses the new value.
     */
    private var inputMethod = LockType.PIN

    /**
     * Setting the same id does nothing. An id with no matching row gives -1 and skips that
     * notification, so selecting an id before its style is in items animates nothing.
     */
    var selectedStyleId: String = "default"
        set(value) {
            if (value != field) {
                // Both positions are looked up while field still holds the old id, so the
                // previously selected row can be found.
                val oldPosition = items.indexOfFirst {
                    it is LockStyleItem.SelectableLockStyleItem && it.lockStyle.id == field
                }
                val newPosition = items.indexOfFirst {
                    it is LockStyleItem.SelectableLockStyleItem && it.lockStyle.id == value
                }

                // The field is updated before notifying, so any full rebind triggered by these
                // notifications already reads the new selection.
                field = value
                if (oldPosition != -1) {
                    notifyItemChanged(oldPosition, PvLockStyleSelectionChangedPayload(isSelected = false))
                }
                if (newPosition != -1) {
                    notifyItemChanged(newPosition, PvLockStyleSelectionChangedPayload(isSelected = true))
                }
            }
        }

    fun updateStyles(
        inputMethod: LockType,
        lockStyles: List<LockStyle>,
        selectedId: String?,
        isPhotoPickerAvailable: Boolean
    ) {
        this.inputMethod = inputMethod
        // A null selectedId keeps the current selection. This runs before newItems is built so
        // that isSelected reflects it, and its notifications target rows of the old list.
        selectedId?.let { selectedStyleId = it }

        // For example, with a picker available and styles [default, neon], the list is an
        // EmptyItem followed by two style rows; a style with id "custom" removes the add cell.
        val shouldShowAddOption = isPhotoPickerAvailable && lockStyles.none { it.id == "custom" }

        val newItems = mutableListOf<LockStyleItem>().apply {
            if (shouldShowAddOption) {
                add(LockStyleItem.EmptyItem)
            }
            addAll(lockStyles.map { LockStyleItem.SelectableLockStyleItem(lockStyle = it, isSelected = it.id == selectedStyleId) })
        }

        // Takes a copy before clearing because DiffUtil must compare the old list against the new
        // one; items itself then holds the new list.
        val oldItems = items.toList()
        items.clear()
        items.addAll(newItems)

        DiffUtil.calculateDiff(ItemDiffCallback(oldItems, items)).dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = items.size

    /**
     * View type 1 is the add cell and 0 is a style row; onCreateViewHolder depends on these same
     * values.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is LockStyleItem.EmptyItem -> 1
            is LockStyleItem.SelectableLockStyleItem -> 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LockStyleViewHolder) {
            val item = items[position]
            if (item is LockStyleItem.SelectableLockStyleItem) {
                holder.bindStyle(item.lockStyle)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 1) {
            val viewBinding = ItemAddStyleBinding.inflate(layoutInflater, parent, false)
            AddStyleViewHolder(viewBinding)
        } else {
            val viewBinding = ItemLockStyleBinding.inflate(layoutInflater, parent, false)
            LockStyleViewHolder(viewBinding)
        }
    }

    /**
     * Only the first payload is used. An empty payloads list gives null, and bindStyle then does a
     * full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (holder is LockStyleViewHolder) {
            val item = items[position]
            if (item is LockStyleItem.SelectableLockStyleItem) {
                holder.bindStyle(item.lockStyle, payloads.firstOrNull())
            }
        }
    }

    inner class LockStyleViewHolder(
        private val binding: ItemLockStyleBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        @SuppressLint("RtlHardcoded")
        fun bindStyle(lockStyle: LockStyle, payload: Any? = null) {
            // A selection payload only animates the marker, cancelling any running animation
            // first. It returns without touching the preview or the click listener.
            if (payload is PvLockStyleSelectionChangedPayload) {
                binding.selection.animate().cancel()
                if (payload.isSelected) {
                    binding.selection.fadeIn()
                } else {
                    binding.selection.fadeOut()
                }
                return
            }
            binding.clickArea.setOnClickListener { onStyleClick(lockStyle, it) }
            binding.selection.setVisible(lockStyle.id == selectedStyleId)
            binding.iconPremium.setVisible(lockStyle.isPremium)

            // The preview is laid out at full display width and height and pinned to the left
            // edge, which explains the RTL lint suppression.
            val preview = PvLockStylePreview(lockStyle, inputMethod, activity, appTheme).createView()
            val width = activity.resources.displayMetrics.widthPixels
            val height = activity.resources.displayMetrics.heightPixels
            val previewLayoutParams = FrameLayout.LayoutParams(width, height)
            previewLayoutParams.gravity = Gravity.LEFT
            preview.layoutParams = previewLayoutParams
            // Removing the old views first means a recycled holder shows just one preview.
            binding.previewContainer.removeAllViews()
            binding.previewContainer.addView(preview)
        }

        private fun onStyleClick(lockStyle: LockStyle, view: View) {
            listener?.onItemRemoved(lockStyle.id)
        }
    }

    inner class AddStyleViewHolder(
        viewBinding: ItemAddStyleBinding
    ) : RecyclerView.ViewHolder(viewBinding.root) {
        /**
         * Add cells carry no data, so the click listener is set once when the holder is created
         * rather than on each bind.
         */
        init {
            viewBinding.addButton.setOnClickListener(::onAddClick)
        }

        private fun onAddClick(view: View) {
            listener?.onCancel()
        }
    }

    data class PvLockStyleSelectionChangedPayload(
        val isSelected: Boolean
    )
}
