package unnamed

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * The sync-state mark of a gallery cell: the pending indicator while a file waits or loads, the
 * full one once it is synced, tinted with the given colour. No marker, no drawable.
 */
class SyncIcon private constructor(private val context: Context, private val view: View, private val color: Int) {
    private var marker: String? = null
    private var drawable: Drawable? = null

    fun setMarker(marker: String) {
        if (marker == this.marker) return
        this.marker = marker
        val res = if (marker == "synced") DrawableIds.syncIndicatorFull else DrawableIds.syncIndicatorPending
        drawable = ContextCompat.getDrawable(context, res)?.mutate()?.apply { setColorFilter(color, PorterDuff.Mode.SRC_IN) }
    }

    fun drawable(): Drawable? = drawable

    fun reset() {
        marker = null
        drawable = null
        view.postInvalidate()
    }

    companion object {
        @JvmStatic
        fun create(context: Context, view: View, @ColorRes colorRes: Int): SyncIcon =
            SyncIcon(context, view, ContextCompat.getColor(context, colorRes))
    }
}
