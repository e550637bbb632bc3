/*
 * Turns taps on a numeric keypad into a PIN string and reports each change to the inherited
 * listener. The constructor puts this class as the click listener on eleven buttons and gives the
 * PIN view a backspace handler. onClick appends digits, backspace removes the last one, and clear
 * resets the PIN. Each of these recomputes the confirm button's alpha from the PIN length.
 */
package unnamed

import android.content.Context
import android.graphics.Point
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.ViewFlipper
import com.getkeepsafe.core.android.commonlogin.lockscreen.views.PINView

class PinPadController(
    context: Context,
    pinView: PINView,
    isCreating: Boolean,
    viewFlipper: ViewFlipper,
    hideTouchesEnabled: Boolean
) : LockInputContainer<View>(context, isCreating, 0, viewFlipper),
    View.OnClickListener {
    private var mode: LockType2
    private var buttons: MutableList<View> = ArrayList(11)
    /**
     * The confirm button is the enter key, so it is also in the buttons list.
     */
    private val confirmButton: View = view.requireViewById(ButtonIds.enter)
    private var enteredPin: String = ""
    /**
     * Starts as the whole container view, and clear resets it to that, so the touch point is the
     * container's center until a key is tapped.
     */
    private var selectedView: View? = view
    /**
     * Adds half the width and height to the view's on-screen top-left corner; a 100×80 key at (40,
     * 600) gives (90, 640).
     */
    override fun getTouchPoint(): Point? {
            val locations = IntArray(2)
            selectedView!!.getLocationOnScreen(locations)
            val x = locations[0] + selectedView!!.width / 2
            val y = locations[1] + selectedView!!.height / 2
            return Point(x, y)
        }
    override fun getKeypad() = mode

    override fun clear() {
        enteredPin = ""
        confirmButton.alpha = if (enteredPin.length >= 4) 1.0f else 0.5f
        selectedView = view
    }

    override fun onClick(view: View) {
        if (isEnabled) {
            selectedView = view
            // An IllegalArgumentException from haptic feedback is dropped so the tap is still
            // handled.
            try {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            } catch (ignored: IllegalArgumentException) {
                // Haptic feedback failures are ignored
            }

            if (enteredPin.isEmpty()) {
                listener.onCancel()
            }
            // Enter passes the PIN, trimmed of spaces and control characters, to the listener and
            // returns before the digit lookup, so it never adds a character.
            if (view.id == ButtonIds.enter) {
                listener.onEntryRemoved(enteredPin.trim { it <= ' ' })
                return
            }
            val digit = digitForView(view)
            enteredPin += digit
            // With "123" the alpha is 0.5, and a fourth digit raises it to 1.0.
            confirmButton.alpha = if (enteredPin.length >= 4) 1.0f else 0.5f
            listener.onEntryAdded(enteredPin)
        }
    }

    private fun initButtons() {
        buttons.add(view.requireViewById(ButtonIds.digit1))
        buttons.add(view.requireViewById(ButtonIds.digit2))
        buttons.add(view.requireViewById(ButtonIds.digit3))
        buttons.add(view.requireViewById(ButtonIds.digit4))
        buttons.add(view.requireViewById(ButtonIds.digit5))
        buttons.add(view.requireViewById(ButtonIds.digit6))
        buttons.add(view.requireViewById(ButtonIds.digit7))
        buttons.add(view.requireViewById(ButtonIds.digit8))
        buttons.add(view.requireViewById(ButtonIds.digit9))
        buttons.add(view.requireViewById(ButtonIds.enter))
        buttons.add(view.requireViewById(ButtonIds.digit0))
    }

    private fun digitForView(view: View): Char {
        return when (view.id) {
            ButtonIds.digit0 -> '0'
            ButtonIds.digit1 -> '1'
            ButtonIds.digit2 -> '2'
            ButtonIds.digit3 -> '3'
            ButtonIds.digit4 -> '4'
            ButtonIds.digit5 -> '5'
            ButtonIds.digit6 -> '6'
            ButtonIds.digit7 -> '7'
            ButtonIds.digit8 -> '8'
            ButtonIds.digit9 -> '9'
            else -> 'd'
        }
    }

    init {
        pinView.backspaceListener = PINView.BackspaceListener {
            // On an empty PIN, backspace still counts the input and notifies the listener.
            inputCount++
            if (enteredPin.isNotEmpty()) {
                enteredPin = enteredPin.substring(0, enteredPin.length - 1)
            }
            // The confirm button stays dimmed until at least four digits are entered
            confirmButton.alpha = if (enteredPin.length >= 4) 1.0f else 0.5f
            listener.onStart()
        }
        initButtons()

        buttons.forEach {
            it.setOnClickListener(this)
            // Key backgrounds are removed only when isCreating is false and hideTouchesEnabled is
            // true.
            if (!isCreating && hideTouchesEnabled) {
                it.background = null
            }
        }
        confirmButton.visibility = View.VISIBLE
        confirmButton.alpha = if (enteredPin.length >= 4) 1.0f else 0.5f
        mode = LockType2.PIN
    }

    companion object
}
