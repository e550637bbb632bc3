/*
 * Contract for resizing and offsetting a Path, and drawing it onto a Canvas.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Path

interface PathRenderer {
    fun transformPath(path: Path, width: Float, height: Float, dx: Float, dy: Float)

    fun drawPath(path: Path, canvas: Canvas)
}
