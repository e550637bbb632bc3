/*
 * An image view that, when aspect-ratio respect is on, replaces its measured size so that width
 * divided by height equals aspectRatio. When sized by width, the measured width is kept and the
 * height is derived; otherwise the height is kept and the width is derived. Both flags are read
 * from XML attributes in each constructor. Changing either flag always requests a new layout,
 * while changing the ratio does so only when it is respected.
 */
package unnamed

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class AspectRatioImageView : AppCompatImageView {

    private var isAspectRatioRespected: Boolean = false

    var aspectRatio: Float = 1f
        set(value) {
            field = value
            // When the ratio is not respected, onMeasure ignores it, so a new layout pass would
            // change nothing.
            if (aspectRatioRespected) {
                requestLayout()
            }
        }

    var aspectRatioRespected: Boolean
        get() = isAspectRatioRespected
        set(status) {
            isAspectRatioRespected = status
            requestLayout()
        }

    var sizedByWidth: Boolean = true
        private set

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(context, attrs)
    }

    fun setSizeByWidth(status: Boolean) {
        sizedByWidth = status
        requestLayout()
    }

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, Styleables.AspectRatioImageView)
        // Writes the backing field rather than the property so that reading attributes does not
        // call requestLayout.
        isAspectRatioRespected = array.getBoolean(Styleables.AspectRatioImageView_aspectRatioRespected, false)
        sizedByWidth = array.getBoolean(Styleables.AspectRatioImageView_sizedByWidth, true)
        array.recycle()
    }

    /**
     * Non-positive dimensions fall back to a square ratio. A rotation result of -1 is treated as
     * no rotation. For a 4000x3000 image with a 90-degree rotation, the sides swap and the ratio
     * becomes 3000/4000 = 0.75.
     */
    fun setAspectRatioFromExif(width: Int, height: Int, exifOrientation: Int) {
        if (width <= 0 || height <= 0) {
            aspectRatio = 1f
            return
        }
        val rotation = ExifUtils.toRotationDegrees(exifOrientation)
        val normalizedRotation = if (rotation == -1) 0 else rotation

        val isRotated = normalizedRotation % 180 != 0
        val displayWidth = if (isRotated) height else width
        val displayHeight = if (isRotated) width else height

        aspectRatio = displayWidth.toFloat() / displayHeight.toFloat()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Super must run first so that measuredWidth and measuredHeight hold the base measurement
        // that is adjusted below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!aspectRatioRespected) {
            return
        }
        val newWidth: Int
        val newHeight: Int
        if (sizedByWidth) {
            newWidth = measuredWidth
            // For example, a width of 1080 with a ratio of 1.5 gives a height of 720. toInt
            // truncates any fraction.
            newHeight = (newWidth / aspectRatio).toInt()
        } else {
            newHeight = measuredHeight
            newWidth = (newHeight * aspectRatio).toInt()
        }

        setMeasuredDimension(newWidth, newHeight)
    }
}
