package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

/** The backdrop a sheet lays under its overlay: the window background of the context's theme. */
object BackgroundDrawables {
    fun createDrawable(context: Context): Drawable {
        val attributes = context.obtainStyledAttributes(intArrayOf(android.R.attr.windowBackground))
        try {
            return attributes.getDrawable(0) ?: ColorDrawable(Color.TRANSPARENT)
        } finally {
            attributes.recycle()
        }
    }
}
