/*
 * Adds point-based drawing helpers to Path and Canvas: a segment drawn as a closed rectangle of
 * given width, and a clip that tolerates devices without path clipping.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Region
import kotlin.math.sqrt

fun Path.lineToPoint(p: PointF) {
    lineTo(p.x, p.y)
}

fun Path.moveToPoint(p: PointF) {
    moveTo(p.x, p.y)
}

/**
 * Offsets both ends by half the stroke width along the segment's normal: from (0,0) to (10,0) with
 * width 4 the corners are (0,2), (10,2), (10,-2) and (0,-2), closed back at the first.
 */
fun Path.addThickLine(startX: Float, startY: Float, endX: Float, endY: Float, strokeWidth: Float)
{
    val dx = endX - startX
    val dy = -(endY - startY)
    val norm = sqrt(dy*dy + dx*dx)
    val normalX = dy / norm * strokeWidth / 2.toFloat()
    val normalY = dx / norm * strokeWidth / 2.toFloat()

    val p1 = PointF(startX + normalX, startY + normalY)
    val p2 = PointF(endX + normalX, endY + normalY)
    val p3 = PointF(endX - normalX, endY - normalY)
    val p4 = PointF(startX - normalX, startY - normalY)
    moveToPoint(p1)
    lineToPoint(p2)
    lineToPoint(p3)
    lineToPoint(p4)
    lineToPoint(p1)
}


/**
 * When clipping is unsupported, the failure is logged and true is returned, leaving the canvas
 * unclipped.
 */
fun Canvas.clipPathSafe(path: Path, op: Region.Op = Region.Op.INTERSECT): Boolean
{
    return try
    {
        this.clipPath(path, op)
    }
    catch (ex: UnsupportedOperationException)
    {
        ErrorLogger.log("This device does not support clipping")
        true
    }
}
