package unnamed

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * A gallery thumbnail: the file's image with its badges (imageView) and, while the gallery is in
 * selection mode, a check mark that shows whether the file is selected. A locked file is dimmed.
 */
class MediaThumbnailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val imageView = MediaBadgeView(context)

    private val checkView = ImageView(context)

    /** A locked file can't be selected; it is shown dimmed. */
    var locked: Boolean = false
        set(value) {
            field = value
            imageView.alpha = if (value) LOCKED_ALPHA else 1f
        }

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val margin = context.dpToPx(6f).toInt()
        addView(checkView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END).apply {
            setMargins(margin, margin, margin, margin)
        })
        checkView.setImageResource(R.drawable.ic_check_18dp)
        checkView.visibility = INVISIBLE
    }

    /** Square cells: the height follows the width the grid gives. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = super.onMeasure(widthMeasureSpec, widthMeasureSpec)

    fun bindGalleryItem(item: MediaGalleryItem) {
        val file = item.mediaFile
        val duration = file.getDurationString().takeIf { file.type == MediaType3.VIDEO }
        imageView.setBadgeState(file.type, file.isFavorite, file.backupState, duration, item.hasComments, item.hasNewComments)
    }

    /** Shows or hides the check mark, fading it in over [duration] ms after [delay] ms. */
    fun setCheckableMode(enabled: Boolean, duration: Long = 0, delay: Long = 0) {
        checkView.animate().cancel()
        if (enabled) {
            checkView.visibility = VISIBLE
            checkView.alpha = 0f
            checkView.animate().alpha(1f).setDuration(duration).setStartDelay(delay).start()
        } else {
            checkView.visibility = INVISIBLE
        }
    }

    /** Marks the file selected (a filled check) or not (a faint one). */
    fun animateChecked(checked: Boolean, duration: Long = 0) {
        checkView.setColorFilter(if (checked) Color.WHITE else Color.GRAY)
        imageView.animate().scaleX(if (checked) SELECTED_SCALE else 1f).scaleY(if (checked) SELECTED_SCALE else 1f)
            .setDuration(duration).start()
    }

    private companion object {
        const val LOCKED_ALPHA = 0.4f
        const val SELECTED_SCALE = 0.9f
    }
}
