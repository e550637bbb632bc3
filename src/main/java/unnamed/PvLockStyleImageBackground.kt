/*
 * Value holder for an image background with a scrim, an optional viewport and a parallax setting,
 * extending BaseDefaults.
 */
package unnamed

import com.galtetor.app.rewrite.redesign.base.view.PvZoomPanImageView

data class PvLockStyleImageBackground(
    val fileName: String,
    val scrimColor: Int,
    val scrimOpacity: Float,
    val viewport: PvZoomPanImageView.Viewport?,
    val isParallaxEnabled: Boolean
): BaseDefaults()
