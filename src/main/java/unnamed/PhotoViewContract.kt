/*
 * Declares a view interface with setters for visibility, parallax, logo, opacity and colors, plus
 * ready and hidden notifications. It also has viewport queries, showing a file at an optional
 * viewport, setting the input lock style, and closing.
 */
package unnamed

import android.graphics.RectF
import com.galtetor.app.rewrite.redesign.base.view.PvZoomPanImageView
import java.io.File

interface PhotoViewContract : BaseView2 {

    fun setVisible(isVisible: Boolean)

    fun setParallaxEnabled(isParallaxEnabled: Boolean)

    fun setLogoVisible(isLogoVisible: Boolean)

    fun setOpacity(opacity: Float)

    fun setColor(color: Int)

    fun setColors(colors: StatusBarStyle)

    fun onReady()

    fun onHidden()

    fun getViewport(): PvZoomPanImageView.Viewport

    fun getViewportRect(): RectF

    fun showFile(file: File, viewport: PvZoomPanImageView.Viewport?)

    fun setInputStyle(inputMethod: LockType, lockStyle: LockStyle)

    fun close()

}
