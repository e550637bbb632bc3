package unnamed

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider
import androidx.annotation.RequiresApi

/*
 * The bounds are derived from the background area of whatever view it's applied to, plus a translation in the
 * y-axis.
 */
@RequiresApi
class TranslatedOutlineProvider(private val translateY: Int) : ViewOutlineProvider() {

    /**
     * This Rect is reused and overwritten on every getOutline call.
     */
    val outlineBounds = Rect()

    override fun getOutline(view: View, outline: Outline) {
        // Requires the view to have a background drawable.
        view.background.copyBounds(outlineBounds)
        // Example: bounds (0,0,100,50) with translateY 8 give (0,8,100,58).
        outlineBounds.offset(0, translateY)
        outline.setRect(outlineBounds)
    }
}
