/*
 * Mutable holder for lock-screen styling: status bar colors, an optional zoom-pan image viewport,
 * scrim opacity, and logo and parallax switches.
 */
package unnamed

import com.galtetor.app.rewrite.redesign.base.view.PvZoomPanImageView.Viewport

data class LockStyleData(
    var colors: StatusBarStyle = StatusBarStyle.WHITE,
    var imageViewport: Viewport? = null,
    var scrimOpacity: Float = 0f,
    var logoVisible: Boolean = true,
    var parallaxEnabled: Boolean = false,
) {
    /**
     * Because every property is a var, equals and hashCode follow the current values, so a change
     * after insertion into a hashed set alters its hash.
     */
    override fun toString(): String {
        return "PvLockStyleCustomData(colors=$colors, imageViewport=$imageViewport, scrimOpacity=$scrimOpacity" +
            ", isLogoVisible=$logoVisible, isParallaxEnabled=$parallaxEnabled)"
    }
}
