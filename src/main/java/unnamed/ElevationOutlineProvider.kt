package unnamed

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * The outline of a bar at the bottom of the screen, moved up by [shadowTranslation] pixels so that
 * its elevation shadow falls above the bar instead of around it.
 */
class ElevationOutlineProvider(private val shadowTranslation: Int) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRect(0, 0, view.width, view.height)
        outline.offset(0, -shadowTranslation)
    }
}
