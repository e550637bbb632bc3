/*
 * Draws a round identicon derived from a string. updatePattern stores the id and colors, then
 * regenerate hashes the id into a 4x4 on/off grid and picks one of three stripe or checker
 * patterns. onBoundsChange splits the larger side of the bounds into a 6x6 cell grid and builds a
 * circular clip path, so bounds must be set before draw. draw paints the clipped cells, with white
 * for inner cells that are on, and then strokes a border circle on top.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.Px
import kotlin.math.abs
import kotlin.math.max

/**
 * Creates a colored icon from a string.
 */
class IdenticonDrawable(context: Context) : Drawable() {

  companion object {
    /**
     * Setting the 24dp bounds here triggers onBoundsChange, which gives the drawable a cell size
     * and clip path.
     */
    fun create(context: Context, id: String): IdenticonDrawable {
      return IdenticonDrawable(context).also {
        it.updatePattern(id)
        val size = context.dpToPx(24f).toInt()
        it.setBounds(0, 0, size, size)
      }
    }

    private val sizeRange = 1..4
  }

  private val grid = Array(4) { BooleanArray(4) }
  private var seed: String = ""
  private var patternType = 2

  @ColorInt
  private var fillColor: Int = Color.WHITE

  @ColorInt
  private var accentColor: Int = Color.GRAY
  private var cellSize = 0

  private val path = Path()
  private val bounds = Rect()
  private val fillPaint: Paint = Paint().apply {
    style = Paint.Style.FILL
    color = fillColor
  }
  private val borderPaint: Paint = Paint().apply {
    isAntiAlias = true
    style = Paint.Style.STROKE
    color = Color.RED
    strokeWidth = context.dpToPx(4f)
  }

  fun regenerate() {
    val hash = seed.hashCode()
    for (i in grid.indices) {
      for (j in grid[i].indices) {
        // Products wrap on Int overflow, so only the hash bits decide each cell. For example, a
        // hash of 1 at i=0, j=0 gives 81 % 36 = 9, which is below 18, so that cell is on.
        grid[i][j] = abs(hash * (j + 9) * (i + 9)) % (6 * 6) < 18
      }
    }
    // hash % 3 lies in -2..2, and abs maps it to pattern 0, 1 or 2.
    patternType = abs(hash % 3)
  }

  private fun getCellColor(row: Int, column: Int): Int {
    // Rows and columns 1..4 map onto the 4x4 grid, so row 1, column 2 reads grid[0][1]. The outer
    // ring of rows and columns 0 and 5 always uses pattern colors.
    if (row in sizeRange && column in sizeRange) {
      if (grid[row - 1][column - 1]) return Color.WHITE
    }
    // Pattern 0 puts the accent on odd rows and pattern 1 on odd columns. Any other value gives a
    // checkerboard where cells whose row and column parity match take the accent.
    return when (patternType) {
      0 -> if (row % 2 == 1) accentColor else fillColor
      1 -> if (column % 2 == 1) accentColor else fillColor
      else -> {
        if (row % 2 == column % 2) {
          accentColor
        } else {
          fillColor
        }
      }
    }
  }

  fun setBorderColor(@ColorInt color: Int) {
    borderPaint.color = color
  }

  fun setBorderWidth(@Px width: Int) {
    borderPaint.strokeWidth = width.toFloat()
  }

  override fun draw(canvas: Canvas) {
    val layers = canvas.save()
    canvas.clipPath(path)
    bounds.set(0, 0, cellSize, cellSize)
    // Setting color also replaces alpha, so the alpha from setAlpha is saved here and put back on
    // each cell.
    val fillAlpha = fillPaint.alpha
    for (row in 0..5) {
      for (column in 0..5) {
        fillPaint.color = getCellColor(row, column)
        fillPaint.alpha = fillAlpha
        canvas.drawRect(bounds, fillPaint)
        bounds.offset(cellSize, 0)
      }
      // After six cells the rectangle goes back to x=0, one cell lower.
      bounds.offsetTo(0, bounds.top + cellSize)
    }
    canvas.restoreToCount(layers)
    // The radius is half the width minus half the stroke, so the stroke stays inside the bounds.
    // With width 48 and stroke 4, the radius is 22 and the outer edge is at 24.
    canvas.drawCircle(
        getBounds().exactCenterX(),
        getBounds().exactCenterY(),
        getBounds().width() / 2f - borderPaint.strokeWidth / 2,
        borderPaint
    )
  }

  fun updatePattern(
    id: String,
    @ColorInt color: Int = ColorPalette.colorForKey(id),
    @ColorInt accentColor: Int = ColorPalette.colorForKeyFromGradient(id)
  ) {
    seed = id
    fillColor = color
    this.accentColor = accentColor
    regenerate()
  }

  override fun getIntrinsicHeight() = getBounds().height()

  override fun getIntrinsicWidth() = getBounds().width()

  @Suppress("Deprecation")
  override fun getOpacity() = PixelFormat.TRANSLUCENT

  override fun onBoundsChange(bounds: Rect) {
    val size = max(bounds.width(), bounds.height())
    // Integer division can leave a strip uncovered: a size of 50 gives 8-pixel cells covering 48
    // pixels, while the clip circle uses the full 50.
    cellSize = size / 6
    path.reset()
    val center = size / 2f
    path.addCircle(center, center, center, Path.Direction.CW)
  }

  override fun setAlpha(alpha: Int) {
    fillPaint.alpha = alpha
    borderPaint.alpha = alpha
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
  }

}
