package com.getkeepsafe.core.android.commonlogin.lockscreen.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.hypot

/**
 * A 3x3 grid of dots that the user joins with one stroke. Each cell the finger reaches is added to
 * the pattern once, and a cell jumped over between two added cells is added on the way. In stealth
 * mode the dots are drawn without the chosen cells or the path.
 */
class LockPatternView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** A dot of the grid; row and column run 0 to 2 from the top left. */
    class Cell(val row: Int, val column: Int) {
        val index: Int
            get() = row * 3 + column
    }

    interface OnPatternListener {
        fun onPatternStarted()
        fun onPatternCleared()
        fun onPatternCellAdded(pattern: MutableList<Cell>)
        fun onPatternComplete(pattern: MutableList<Cell>)
    }

    private val pattern = mutableListOf<Cell>()
    private var listener: OnPatternListener? = null
    private var inStealthMode = false
    private var touchX = 0f
    private var touchY = 0f
    private var drawing = false

    private val density = context.resources.displayMetrics.density
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val pathPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        alpha = 128
        strokeWidth = 4 * density
        strokeCap = Paint.Cap.ROUND
    }

    fun setOnPatternListener(listener: OnPatternListener?) {
        this.listener = listener
    }

    fun setInStealthMode(inStealthMode: Boolean) {
        this.inStealthMode = inStealthMode
        invalidate()
    }

    fun clearPattern() {
        pattern.clear()
        drawing = false
        invalidate()
    }

    fun centerXForColumn(column: Int): Float {
        val cellWidth = (width - paddingLeft - paddingRight) / 3f
        return paddingLeft + cellWidth * column + cellWidth / 2
    }

    fun centerYForRow(row: Int): Float {
        val cellHeight = (height - paddingTop - paddingBottom) / 3f
        return paddingTop + cellHeight * row + cellHeight / 2
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        touchX = event.x
        touchY = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (pattern.isNotEmpty()) {
                    pattern.clear()
                    listener?.onPatternCleared()
                }
                drawing = true
                addCellAt(touchX, touchY)
            }
            MotionEvent.ACTION_MOVE -> addCellAt(touchX, touchY)
            MotionEvent.ACTION_UP -> {
                drawing = false
                if (pattern.isNotEmpty()) listener?.onPatternComplete(pattern)
            }
            MotionEvent.ACTION_CANCEL -> {
                clearPattern()
                listener?.onPatternCleared()
            }
        }
        invalidate()
        return true
    }

    private fun addCellAt(x: Float, y: Float) {
        val hitRadius = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 3f * 0.35f
        val cell = (0 until 9).map { Cell(it / 3, it % 3) }.firstOrNull {
            hypot(x - centerXForColumn(it.column), y - centerYForRow(it.row)) <= hitRadius
        } ?: return
        if (pattern.any { it.index == cell.index }) return
        val last = pattern.lastOrNull()
        if (last == null) {
            listener?.onPatternStarted()
        } else {
            val rows = cell.row - last.row
            val columns = cell.column - last.column
            // Two apart in a line or on a diagonal: the dot between them is crossed too
            if (abs(rows) != 1 && abs(columns) != 1) {
                val middle = Cell(last.row + rows / 2, last.column + columns / 2)
                if (pattern.none { it.index == middle.index }) add(middle)
            }
        }
        add(cell)
    }

    private fun add(cell: Cell) {
        pattern.add(cell)
        listener?.onPatternCellAdded(pattern)
    }

    override fun onDraw(canvas: Canvas) {
        val dotRadius = 6 * density
        if (!inStealthMode) {
            pattern.zipWithNext { from, to ->
                canvas.drawLine(centerXForColumn(from.column), centerYForRow(from.row),
                        centerXForColumn(to.column), centerYForRow(to.row), pathPaint)
            }
            pattern.lastOrNull()?.takeIf { drawing }?.let {
                canvas.drawLine(centerXForColumn(it.column), centerYForRow(it.row), touchX, touchY, pathPaint)
            }
        }
        for (index in 0 until 9) {
            val chosen = !inStealthMode && pattern.any { it.index == index }
            canvas.drawCircle(centerXForColumn(index % 3), centerYForRow(index / 3),
                    if (chosen) dotRadius * 2 else dotRadius, dotPaint)
        }
    }

    companion object {
        /**
         * The cells' indices (row * 3 + column) joined by commas, e.g. "0,1,2" for the top row.
         */
        @JvmStatic
        fun patternToString(pattern: List<Cell>): String =
                pattern.joinToString(",") { it.index.toString() }

        /**
         * The old format kept one byte per cell index, read as a string; gives the same cells as
         * [patternToString] would. Throws IllegalArgumentException for a byte that is no index.
         */
        @JvmStatic
        fun oldStringFormatToCommonLoginString(old: String): String =
                old.toByteArray().joinToString(",") { byte ->
                    require(byte in 0..8) { "Not a pattern cell: $byte" }
                    byte.toString()
                }
    }
}
