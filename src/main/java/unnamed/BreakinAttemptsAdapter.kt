/*
 * Shows a scrolling list with one header row followed by break-in attempts, newest first. The
 * attempts are kept in a SortedList whose callback adds one to every position, so its change
 * notifications match adapter positions behind the header. The `selected` set is shared by all
 * item holders: a long press, or a tap while anything is selected, toggles an attempt in or out of
 * the set, calls onSelectionChanged and flips that row's photo to a selected indicator. Photos
 * load through ImageLoader into a per-holder target that stores the latest drawable, so
 * updateImage can switch between the photo and the indicator without reloading.
 */
package unnamed

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.request.transition.Transition

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import java.util.Date

class BreakinAttemptsAdapter(
    val context: Context,
    val headerView: View,
    val onClicked: (BreakinAttempt) -> Unit,
    val onSelectionChanged: () -> Unit
) : RecyclerView.Adapter<ViewHolder>() {

    val items = SortedList<BreakinAttempt>(
        BreakinAttempt::class.java,
        object : SortedListAdapterCallback<BreakinAttempt>(this) {
            // Adapter positions are shifted by one to make room for the header row.
            override fun onChanged(position: Int, count: Int, payload: Any?) = super.onChanged(position + 1, count, payload)
            override fun onInserted(position: Int, count: Int) = super.onInserted(position + 1, count)
            override fun onRemoved(position: Int, count: Int) = super.onRemoved(position + 1, count)
            override fun onMoved(fromPosition: Int, toPosition: Int) = super.onMoved(fromPosition + 1, toPosition + 1)
            override fun onChanged(position: Int, count: Int) = super.onChanged(position + 1, count)
            // Arguments are swapped to sort newest first: with times 200 and 100,
            // 100.compareTo(200) is negative, so the attempt at 200 comes first.
            override fun compare(o1: BreakinAttempt, o2: BreakinAttempt): Int = o2.timeCaptured.compareTo(o1.timeCaptured)
            override fun areContentsTheSame(oldItem: BreakinAttempt, newItem: BreakinAttempt): Boolean = oldItem == newItem
            // Matching by id means a changed copy of an attempt with the same id is reported as a
            // change, not as a remove and an insert.
            override fun areItemsTheSame(item1: BreakinAttempt, item2: BreakinAttempt): Boolean = item1.id == item2.id
        }
    )

    /**
     * Membership uses BreakinAttempt equality, and holders check it on every bind, so a selection
     * survives scrolling and view recycling.
     */
    val selected = hashSetOf<BreakinAttempt>()

    private var selectionMode = false

    /**
     * An empty list still yields 1, for the header.
     */
    override fun getItemCount(): Int = 1 + items.size()

    override fun getItemViewType(position: Int): Int = when {
        position < 1 -> VIEWTYPE_HEADER
        // While selectionMode is set, every row after the header gets the footer type, so
        // onBindViewHolder binds no attempt rows.
        selectionMode -> VIEWTYPE_FOOTER
        else -> VIEWTYPE_ITEM
    }

    fun setSelectionMode(value: Boolean) {
        // Skipping an unchanged value avoids a needless full rebind, since changing the mode
        // changes the view type of every row.
        if (selectionMode == value) return
        selectionMode = value
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Subtracting one maps the adapter position to the list index, so adapter position 1 shows
        // items[0]. Header and footer holders have nothing to bind.
        if (holder.itemViewType == VIEWTYPE_ITEM)
            (holder as AttemptViewHolder).bind(items[position - 1])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            // The header is not inflated; it wraps the view passed to the constructor.
            VIEWTYPE_HEADER -> HeaderViewHolder(headerView)
            VIEWTYPE_ITEM -> AttemptItemBinding.inflate(inflater, parent, false).let(::AttemptViewHolder)
            VIEWTYPE_FOOTER -> FooterItemBinding.inflate(inflater, parent, false).let(::FooterViewHolder)
            else -> throw IllegalArgumentException("Invalid viewType: $viewType")
        }
    }

    inner class AttemptViewHolder(var binding: AttemptItemBinding) : ViewHolder(binding.root) {

        private val placeholder by lazy { ContextCompat.getDrawable(context, MenuIcons.selectedIndicator) }
        private val cornerRadius by lazy { context.resources.getDimensionPixelSize(DimenResources2.photoCornerRadius) }
        private var attempt: BreakinAttempt? = null

        /**
         * Glide's placeholder, result, error and cleared drawables are only stored here and not
         * set directly, so updateImage decides whether the photo or the selection indicator is
         * shown.
         */
        private val imageTarget = object : ViewTarget<ImageView, Drawable>(binding.photo) {
            var currentDrawable: Drawable? = null
            override fun onLoadStarted(placeholderDrawable: Drawable?) {
                currentDrawable = placeholderDrawable
                updateImage()
            }
            override fun onResourceReady(resourceDrawable: Drawable, transition: Transition<in Drawable>?) {
                currentDrawable = resourceDrawable
                updateImage()
            }
            override fun onLoadFailed(errorDrawable: Drawable?) {
                currentDrawable = errorDrawable
                updateImage()
            }
            override fun onLoadCleared(placeholderDrawable: Drawable?) {
                currentDrawable = placeholderDrawable
                updateImage()
            }
        }

        init {
            binding.root.setOnClickListener {
                // attempt is null until the first bind, so a click before that does nothing.
                attempt?.let { attempt ->
                    if (selected.isNotEmpty())
                        toggleSelection()
                    else onClicked(attempt)
                }
            }
            binding.root.setOnLongClickListener {
                toggleSelection()
                // Returning true consumes the long press, so no ordinary click follows it.
                true
            }
        }

        fun bind(breakinAttempt: BreakinAttempt) {
            attempt = breakinAttempt
            // The checked state is read again from the shared set because this holder may have
            // shown a different attempt before.
            binding.root.isChecked = isSelected

            // Clearing the stored drawable before the new load keeps a recycled row from briefly
            // showing the previous attempt's photo.
            imageTarget.currentDrawable = null
            updateImage()
            ImageLoader.with(context)
                .load(breakinAttempt.photoFile)
                .transform(CenterCrop(), RoundedCorners(cornerRadius))
                .placeholder(MenuIcons.photoPlaceholder)
                .error(MenuIcons.photoPlaceholder)
                .into(imageTarget)

            val date = Date(breakinAttempt.timeCaptured)
            binding.date.text = date.formatRelativeDate(context)
            binding.time.text = date.formatTime(context)
            if (breakinAttempt.isPinLockType) {
                binding.pin.visible()
                binding.pattern.gone()
                binding.pin.text = breakinAttempt.attemptedPin
            } else {
                binding.pattern.visible()
                binding.pin.gone()
                binding.pattern.setPin(breakinAttempt.attemptedPin)
            }
        }

        /**
         * An attempt is added only when one is bound, so the set never gets null.
         */
        fun toggleSelection() {
            if (isSelected) selected.remove(attempt) else attempt?.let(selected::add)
            onSelectionChanged()
            binding.root.isChecked = isSelected
            updateImage(true)
        }

        /**
         * When animating, the photo shrinks horizontally to zero over 100 ms, the drawable is
         * swapped, and then it grows back over 100 ms. This gives a card-flip effect when the
         * selection changes.
         */
        fun updateImage(animate: Boolean = false) {
            if (animate) {
                binding.photo
                    .animate()
                    .scaleX(0f)
                    .setDuration(100)
                    .setInterpolator(AccelerateInterpolator())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            // The drawable is read when the shrink ends, so it shows the selection
                            // state at that moment.
                            binding.photo.setImageDrawable(getDisplayedDrawableValue())
                            binding.photo.animate()
                                .scaleX(1f)
                                .setDuration(100)
                                .setInterpolator(DecelerateInterpolator())
                                .setListener(null)
                                .start()
                        }
                    })
                    .start()
            } else {
                binding.photo.run {
                    // Stopping the animation and resetting the scale keeps a row from staying
                    // half-flipped if an earlier flip was interrupted.
                    clearAnimation()
                    setImageDrawable(getDisplayedDrawableValue())
                    scaleX = 1f
                }
            }
        }

        private fun getDisplayedDrawableValue() = when {
            // The selected indicator takes priority over the loaded photo.
            isSelected -> placeholder
            else -> imageTarget.currentDrawable
        }

        val isSelected: Boolean
            get() = selected.contains(attempt)

    }

    inner class HeaderViewHolder(itemView: View) : ViewHolder(itemView) {
        init {
            // The header view comes from outside the RecyclerView, so it is given list layout
            // params: full width and its own height.
            itemView.layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
        }
    }

    inner class FooterViewHolder(binding: FooterItemBinding) : ViewHolder(binding.root)

    companion object {
        private const val VIEWTYPE_HEADER = 0
        private const val VIEWTYPE_ITEM = 1
        private const val VIEWTYPE_FOOTER = 2
    }
}
