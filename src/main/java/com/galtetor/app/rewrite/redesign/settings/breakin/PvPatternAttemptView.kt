package com.galtetor.app.rewrite.redesign.settings.breakin

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import kotlin.math.min
import unnamed.ColorRes

class PvPatternAttemptView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
  var pin: String? = null
    set(value) {
      // Only a changed value rebuilds. Selection must be updated before the path, because
      // rebuildPath reads selectedPoints.
      if (field != value) {
        field = value
        updateSelection()
        rebuildPath()
        invalidate()
      }
    }

  var cellSize: Float = 0f

  /**
   * These PointF objects are mutated in place by onSizeChanged, so selectedPoints and
   * remainingPoints, which hold the same references, follow a resize without being recomputed.
   */
  val points: Array<PointF> = Array(9) {
    PointF()
  }

  var selectedPoints: List<PointF> = emptyList()
  var remainingPoints: List<PointF> = emptyList()

  private val controlColor by lazy {
    ResourcesCompat.getColor(resources, ColorRes.control, null)
  }

  private val darkPaint by lazy {
    Paint().apply {
      color = controlColor
      style = Paint.Style.FILL_AND_STROKE
      strokeWidth = pointRadius
    }
  }

  private val lightPaint by lazy {
    Paint().apply {
      color = controlColor
      // Set after color, so it replaces the colour's own alpha.
      alpha = 84
    }
  }

  private val path = Path()
  private val pointRadius: Float
    get() = cellSize / 3f

  init {
    updateSelection()
    rebuildPath()
  }

  private fun rebuildPath() {
    path.reset()

    if (selectedPoints.isNotEmpty()) {
      val first = selectedPoints.first()

      path.moveTo(first.x, first.y)

      // The first pass draws a zero-length line onto itself. moveTo after addCircle restores the
      // current point, because the circle starts a new contour.
      for (point in selectedPoints) {
        path.run {
          lineTo(point.x, point.y)
          addCircle(point.x, point.y, pointRadius, Path.Direction.CW)
          moveTo(point.x, point.y)
        }
      }
    }
  }

  /**
   * A digit of 9 or more is dropped. A non-digit character makes toInt throw.
   */
  private fun updateSelection() {
    // Map the `pin` property, which is a string of numbers 0-9 to the coordinates.
    selectedPoints = pin
      ?.map { it.toString().toInt() }
      ?.filter { it < points.size }
      ?.map { points[it] }
      ?: emptyList()

    // Remember the points in case we need to draw them in a different color.
    remainingPoints = points.filter { pointA ->
      selectedPoints.firstOrNull { pointB ->
        pointA === pointB
      } == null
    }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    // Draw unselected points first because paths should be drawn ontop of points.
    for (point in remainingPoints) {
      canvas.drawCircle(point.x, point.y, pointRadius, lightPaint)
    }

    // Draw the path last because it should overlap other elements.
    canvas.drawPath(path, darkPaint)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)

    // Calculate the coordinates of each cell within the view.
    cellSize = min(w, h) / 7f
    darkPaint.strokeWidth = pointRadius

    for (i in points.indices) {
      val x = i % 3
      val y = i / 3

      // Example, w = h = 700: cellSize = 100, so columns and rows sit at 50, 350 and 650.
      points[i].set(
        w / 2f * x - cellSize * (x - 1) / 2f,
        h / 2f * y - cellSize * (y - 1) / 2f
      )
    }

    // Coordinates changed, so the path must be rebuilt. The selection lists keep the same objects.
    rebuildPath()
  }
}
