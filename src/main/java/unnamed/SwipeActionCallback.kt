/*
 * Makes rows from startingIndex onward dismissible by swiping left, and draws a colored strip and
 * a white close icon behind the moving row. The callback tracks one swiped holder at a time.
 * Crossing the swipe threshold in either direction gives haptic feedback and animates the icon
 * size between two dimension values with an overshoot. Subclasses act on the dismissal in
 * onItemDismissed.
 */
package unnamed

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

// encapsulates some of the logic around rendering & animating a swipe
abstract class SwipeActionCallback(val context: Context, private val startingIndex: Int)
 : ItemTouchHelper.Callback() {

	/**
	 * The icon's side length below the threshold, and the value swipeOffset starts at and resets
	 * to.
	 */
	private val leftMargin : Int by lazy { context.resources.getDimensionPixelSize(R.dimen.drawer_item_padding_left)}
	/**
	 * The icon's side length once the threshold is crossed.
	 */
	private val rightMargin : Int by lazy { context.resources.getDimensionPixelSize(R.dimen.drawer_item_padding_right)}
	// State
	private var swipeAnimator: ValueAnimator? = null
	private var thresholdCrossed: Boolean = false
	private var swipeOffset: Int = leftMargin
	private var swipeEnabled = true

	// Items
	private var swipedViewHolder: RecyclerView.ViewHolder? = null
	private val deleteIcon: Drawable? by lazy {
		ContextCompat.getDrawable(context, R.drawable.ic_close_24px)?.apply { setTint(Color.WHITE) }}
	private val background: ColorDrawable by lazy { ColorDrawable(ContextCompat.getColor(context, R.color.km_delete_bkg)) }

	fun setSwipeEnabled(isEnabled: Boolean) {
		swipeEnabled = isEnabled
	}

	override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
		// Only left swipes are allowed, never for positions before startingIndex or while swiping
		// is disabled; drag flags are always zero.
		return if (!swipeEnabled || viewHolder.absoluteAdapterPosition < startingIndex) makeMovementFlags(0, 0)
		else makeMovementFlags(0, ItemTouchHelper.LEFT)
	}

	override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
		return false
	}

	override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
		super.onSelectedChanged(viewHolder, actionState)
		// Null arrives when the gesture ends, so state is kept until another holder is picked; a
		// new pick resets the offset, the crossing flag and the animation.
		if (viewHolder != null) {
			resetSwipeState()
			swipedViewHolder = viewHolder
		}
	}

	override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
		return SWIPE_THRESHOLD
	}

	override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
	                         dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
		val itemView = viewHolder.itemView
		if (viewHolder == swipedViewHolder) {
			// For example, a list 1000 px wide gives a 400 px threshold.
			val threshold = recyclerView.width * getSwipeThreshold(viewHolder)
			// True only when the row has moved to the other side of the threshold from the stored
			// flag, so haptics and animation fire once per crossing.
			if (abs(dX) > threshold != thresholdCrossed) {
				thresholdCrossed = !thresholdCrossed
				itemView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
				val rightAnimValue = if (thresholdCrossed) rightMargin else leftMargin
				swipeAnimator?.cancel()
				// Starts from the current offset, so reversing mid-animation continues from the
				// icon's present size; each update redraws the row.
				swipeAnimator = ValueAnimator.ofInt(swipeOffset, rightAnimValue).apply {
					duration = ANIM_DURATION
					interpolator = OvershootInterpolator()
					addUpdateListener {
						updateSwipeOffset(itemView, it)
					}
					start()
				}
			}
		}

		// dX is negative for a left swipe, so the strip covers the gap between the shifted row
		// edge and the right edge.
		background.setBounds(itemView.right + dX.toInt(), itemView.top,
				itemView.right, itemView.bottom)
		background.draw(c)

		deleteIcon?.let {
			// A square of side swipeOffset, centered vertically and inset from the right by its
			// vertical gap: height 100 and offset 40 give a margin of 30, a left edge 70 in from
			// the right and a right edge 30 in.
			val iconTop = itemView.top + (itemView.height - swipeOffset) / 2
			val iconMargin = (itemView.height - swipeOffset) / 2
			val iconLeft = itemView.right - iconMargin - swipeOffset
			val iconRight = itemView.right - iconMargin
			val iconBottom = iconTop + swipeOffset
			it.setBounds(iconLeft, iconTop, iconRight, iconBottom)
			it.draw(c)
		}

		super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
	}

	override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
		onItemDismissed(viewHolder)
		// Cleared so later draws of this holder no longer drive the threshold animation.
		swipedViewHolder = null
	}

	abstract fun onItemDismissed(viewHolder: RecyclerView.ViewHolder)

	private fun resetSwipeState() {
		swipeOffset = leftMargin
		thresholdCrossed = false
		swipeAnimator?.cancel()
		swipeAnimator = null
	}

	private fun updateSwipeOffset(itemView: View, animation: ValueAnimator) {
		swipeOffset = animation.animatedValue as Int
		itemView.invalidate()
	}

	companion object {
		private const val ANIM_DURATION = 200L
		private const val SWIPE_THRESHOLD = 0.4f
	}

}
