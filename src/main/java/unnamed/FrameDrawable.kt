/*
 * Declares something advanced by an uptime timestamp and drawn onto a Canvas.
 */
package unnamed

import android.graphics.Canvas

interface FrameDrawable {

    fun doFrame(uptimeMillis: Long)

    fun draw(canvas: Canvas)
}
