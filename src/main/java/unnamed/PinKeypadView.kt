/*
 * createOverlayView builds the keys and createView builds the dots, and every other override reads
 * those lateinit fields, so both must run first. Key presses change entered and the dots together;
 * reset and setAnimationDuration clear entered, so the next digit starts a new entry.
 */
package unnamed

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import com.galtetor.app.rewrite.redesign.lockscreen.input.PvPinDisplayView

/**
 * PIN lock screen: a keypad overlay (digits, delete, enter) and a row of dots, one per digit
 * entered. Each digit reports the input so far as a partial entry; enter reports it as complete.
 */
internal class PinKeypadView : BaseInputView() {
    private var entered = ""
    private lateinit var keys: List<TextView>
    private lateinit var dots: PvPinDisplayView

    override fun createOverlayView(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        val grid = GridLayout(parent.context).apply { columnCount = 3 }
        // Twelve keys in three columns give four rows, with delete and enter to the left and right
        // of 0; each cell's weight of 1 shares the grid's width and height evenly.
        keys = KEYS.map { key ->
            TextView(parent.context).apply {
                text = key
                textSize = 28f
                gravity = Gravity.CENTER
                // 64 dp in pixels: at a density of 2.0 the minimum is 128 px.
                minHeight = (64 * resources.displayMetrics.density).toInt()
                setOnClickListener { onKey(key) }
                layoutParams = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f))
            }
        }
        keys.forEach(grid::addView)
        return grid
    }

    override fun createView(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        dots = PvPinDisplayView(parent.context)
        return dots
    }

    private fun onKey(key: String) {
        when (key) {
            DELETE -> if (entered.isNotEmpty()) {
                entered = entered.dropLast(1)
                dots.removeDot()
                // Deleting the last digit sends a clear rather than an empty partial entry.
                if (entered.isEmpty()) dispatchClear() else dispatchPaste(entered)
            }
            // Enter sends whatever has been entered, even when it is empty, and does not clear
            // entered; that is left to reset or setAnimationDuration.
            ENTER -> dispatchInput(entered)
            else -> if (maxLength <= 0 || entered.length < maxLength) {
                entered += key
                dots.addDot()
                dispatchPaste(entered)
            }
        }
    }

    override fun setEnabled(isEnabled: Boolean) {
        keys.forEach { it.isEnabled = isEnabled }
    }

    override fun setInputVisible(isInputVisible: Boolean) {
        dots.visibility = if (isInputVisible) View.VISIBLE else View.INVISIBLE
    }

    /** The dots stand where the other input methods show the logo. */
    override fun setLogoVisible(isLogoVisible: Boolean) {
        setInputVisible(isLogoVisible)
    }

    override fun setColor(color: Int, isFinal: Boolean) {
        dots.setCurrentColor(color, isFinal)
    }

    /** The entered dots fall away over [duration] ms, and the entry starts over. */
    override fun setAnimationDuration(duration: Long) {
        if (entered.isEmpty()) dots.reset() else dots.startAnimation(duration)
        entered = ""
    }

    override fun reset() {
        entered = ""
        dots.reset()
    }

    override fun applyStyle(style: LockStyle) {
        // Only styles that set a text color change anything: INPUT_BOTTOM colors the keys, and
        // INPUT_TOP sets both the dots' color and their current color.
        style.elements[OverlayElement.INPUT_BOTTOM]?.textColor?.let { color -> keys.forEach { it.setTextColor(color) } }
        style.elements[OverlayElement.INPUT_TOP]?.textColor?.let { color -> dots.dotColor = color; dots.setCurrentColor(color, true) }
    }

    companion object {
        private const val DELETE = "<"
        private const val ENTER = "OK"
        private val KEYS = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", DELETE, "0", ENTER)
    }
}
