package unnamed

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF

/**
 * Bounds are the square around (cx, cy) with side 2 * radius, e.g. cx=50, cy=50, radius=10 gives
 * 40,40 to 60,60.
 */
fun Path.addCenteredArc(cx: Float, cy: Float, radius: Float, startAngle: Float, sweepAngle: Float, forceMoveTo: Boolean) {
  arcTo(cx - radius, cy - radius, cx + radius, cy + radius, startAngle, sweepAngle, forceMoveTo)
}

/**
 * Clips to [path] and returns the result of [Canvas.clipPath].
 * If path clipping throws [UnsupportedOperationException], clips to [fallbackRect] instead and returns true.
 */
fun Canvas.clipPathOrRect(path: Path, fallbackRect: RectF): Boolean {
  try {
    return clipPath(path)
  } catch (e: UnsupportedOperationException) {
    clipRect(fallbackRect)
    return true
  }
}

/**
 * Swaps the left and right corner radii of an 8-value corner radii array.
 */
fun FloatArray.flipCornerRadii() {
  // Needs at least 8 entries. Only even (x) indices are read, so each corner's y radius becomes
  // its x radius.
  val tl = this[0]
  val tr = this[2]
  val br = this[4]
  val bl = this[6]
  this[0] = tr
  this[1] = tr
  this[2] = tl
  this[3] = tl
  this[4] = bl
  this[5] = bl
  this[6] = br
  this[7] = br
}

fun Float.zeroIfTrue(expr: Boolean): Float {
  return if (expr) 0f else this
}

fun FloatArray.setCornerRadii(tl: Float, tr: Float, br: Float, bl: Float) {
  // Arrays of any other size are left untouched.
  if (this.size != 8) return
  this[0] = tl
  this[1] = tl
  this[2] = tr
  this[3] = tr
  this[4] = br
  this[5] = br
  this[6] = bl
  this[7] = bl
}

fun RectF.offsetRect(x: Float, y: Float) {
  set(left + x, top + y, right + x, bottom + y)
}
