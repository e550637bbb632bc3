/*
 * A calculator screen backed by a lazily created CalculatorPresenter, with a button keypad as the
 * only input. createView inflates the binding, filters and formats the input field, and maps all
 * twenty keypad labels to actions that run through handleKeyPress. Digit and operator text reaches
 * the field as injected key events, so it lands at the cursor and passes the filter and watchers.
 * Every text change is sent to showResult, and the clear, equals, sign and delete keys call the
 * presenter with the current expression. viewBinding is lateinit, so createView must run before
 * any method that touches the views.
 */
package unnamed

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.Insets
import androidx.core.view.updatePadding

import com.galtetor.app.App

class CalculatorFragment(
    private val activity: Activity,
    isTutorial: Boolean,
    source: String
) : CalculatorApi(), CalculatorView {
    private lateinit var viewBinding: TooltipLayoutBinding
    private var tooltipDialog: Showcase? = null
    private var animator: ObjectAnimator? = null

    /**
     * Deferred with lazy, so the presenter is built on first use and not during construction.
     */
    private val presenter = lazy { CalculatorPresenter(this, isTutorial, source, App.appConfig) }
    private fun getPresenter(): CalculatorPresenter {
        return presenter.value
    }

    override fun onResume() {
        super.onResume()
        getPresenter().trackScreenView()
    }

    /**
     * Hides the tooltip and stops its nudge animation, then shows a non-cancelable showcase on the
     * icon; tapping the target dismisses the whole screen.
     */
    override fun clearDisplay() {
        viewBinding.tooltip.hideAndReset()
        animator?.cancel()
        animator = null
        tooltipDialog = Showcase.showFor(activity, ShowcaseBuilder.forView(viewBinding.icon, activity.getString(ResourceIds.calculatorLogoPrompt), null).cancelable(false)
            .backgroundColor(activity.getThemeAttributeValue(AccentColorIds.accent)), object : Showcase.Listener() {
            override fun onTargetClick(view: Showcase?) {
                dismiss(onDismissed)
            }
        })
    }

    override fun getLogoView(): ImageView {
        return viewBinding.icon
    }

    override fun appendInput(input: String) {
        viewBinding.input.setText(input)
        // Puts the cursor at the end so the next injected key appends rather than inserting
        // mid-expression.
        viewBinding.input.setSelection(viewBinding.input.text.length)
    }

    private fun submitOperator(operator: String) {
        val expression = viewBinding.input.text.toString()
        getPresenter().onOperatorClicked(expression, operator)
    }

    override fun setOperator(operator: String) {
        // This KeyEvent constructor builds an ACTION_MULTIPLE event carrying the whole string,
        // which the field inserts at the cursor.
        val keyEvent = KeyEvent(SystemClock.uptimeMillis(), operator, -1, 0)
        viewBinding.input.dispatchKeyEvent(keyEvent)
    }

    fun dismissTooltip(animate: Boolean) {
        if (animate) {
            viewBinding.tooltip.fadeOut()
        } else {
            viewBinding.tooltip.hide()
        }
    }

    override fun close() {
        // The showcase is dismissed and cleared first, so a second close or dismiss skips it.
        tooltipDialog?.dismiss(true)
        tooltipDialog = null
        onClose()
        getPresenter().reportUsage()
    }

    override fun showAnswer(answer: String?) {
        // A null answer shows the string resource instead of a formatted number.
        viewBinding.caption.text = if (answer != null) NumberFormatter.formatNumbers(answer) else activity.getString(ResourceIds.calculatorNoAnswer)
    }

    override fun setAnimate(animate: Boolean) {
        if (animate) {
            viewBinding.tooltip.fadeIn()
        } else {
            viewBinding.tooltip.hide()
        }
        // Cancelling first keeps a single infinite animation running. The new one swings
        // translationX from its current value to 4dp further, 1400 ms each way, until cancelled.
        animator?.cancel()
        animator =
            ObjectAnimator.ofFloat(viewBinding.tooltip, "translationX", viewBinding.tooltip.translationX, viewBinding.tooltip.translationX + activity.dpToPx(4f)).apply {
                duration = 1400L
                interpolator = AccelerateDecelerateInterpolator()
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
                start()
            }
    }

    fun setInputEnabled(enable: Boolean) {
        viewBinding.input.isFocusable = enable
        viewBinding.input.isFocusableInTouchMode = enable
        viewBinding.input.isCursorVisible = enable
        // The soft keyboard stays off whether or not input is enabled.
        viewBinding.input.showSoftInputOnFocus = false
        if (enable) {
            viewBinding.input.requestFocus()
        } else {
            viewBinding.input.clearFocus()
        }
    }

    override fun applyWindowInsets(insets: Insets) {
        viewBinding.icon.setMargins(top = insets.top)
        // Bottom padding is the system inset plus 20dp.
        viewBinding.table.updatePadding(bottom = insets.bottom + activity.dpToPx(20f).toInt())
    }

    override fun createView(layoutInflater: LayoutInflater): View {
        viewBinding = TooltipLayoutBinding.inflate(layoutInflater)

        viewBinding.input.showSoftInputOnFocus = false
        viewBinding.input.isCursorVisible = true
        viewBinding.input.requestFocus()
        EditTextWatchers.formatExpression(viewBinding.input)
        EditTextWatchers.highlight(viewBinding.input, activity.getThemeAttributeValue(AccentColorIds.accent))
        EditTextWatchers.autoSizeText(viewBinding.input, 50f, 80f)
        // Every insert, typed or injected, passes filterAllowedChars, so "1a+2" arrives as "1+2".
        viewBinding.input.filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
            return@InputFilter filterAllowedChars(source, start, end)
        })
        viewBinding.input.addTextChangedListener(object : SimpleTextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Fires on every change, including the setText in appendInput, so the caption
                // tracks the expression.
                presenterOf(this@CalculatorFragment).showResult(editable.toString())
            }
        })
        EditTextWatchers.autoSizeText(viewBinding.caption, 36f, 56f)
        val spannableString = SpannableString("+/-")
        val prefix = BaselineShiftSpan(0.2f)
        // Index 0 is the plus sign and index 2 the minus sign; the slash gets no span.
        spannableString.setSpan(prefix, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val suffix = BaselineShiftSpan(-0.1f)
        spannableString.setSpan(suffix, 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        viewBinding.label2.text = spannableString

        val operationViews = arrayOf(viewBinding.label4, viewBinding.label8, viewBinding.label12, viewBinding.label16)
        val keyViews = arrayOf(
            viewBinding.label5, viewBinding.label6, viewBinding.label7, viewBinding.label9, viewBinding.label10, viewBinding.label11,
            viewBinding.label13, viewBinding.label14, viewBinding.label15, viewBinding.label17, viewBinding.label18, viewBinding.label19
        )
        // label1 clears, label20 evaluates, label2 toggles the sign at the cursor, label3 deletes;
        // operator labels submit their text and digit labels are typed into the field.
        val viewToKeyMap: Map<TextView, () -> Any> = mapOf(
            viewBinding.label1 to getPresenter()::clearDisplay, viewBinding.label20 to { submitText() },
            viewBinding.label2 to { notifyCursorMoved() }, viewBinding.label3 to { deleteChar() },
            *operationViews.map { view -> view to { onResultClick(view) } }.toTypedArray(),
            *keyViews.map { view -> view to { sendTextAsKeys(view) } }.toTypedArray(),
        )

        for ((view, value) in viewToKeyMap) {
            // All keys share one listener path, so haptics and presenter notification happen the
            // same way for each.
            view.setOnClickListener { handleKeyPress(value, it) }
        }
        return viewBinding.root
    }

    override fun dismiss(onComplete: (() -> Unit)?) {
        tooltipDialog?.dismiss(true)
        tooltipDialog = null
        getPresenter().reportUsage()
        super.dismiss(onComplete)
    }

    override fun onPause() {
        getPresenter().toggleTutorial()
    }

    companion object {
        private fun presenterOf(f: CalculatorFragment): CalculatorPresenter {
            return f.getPresenter()
        }

        private fun CalculatorFragment.handleKeyPress(function: () -> Any, view: View) {
            // Feedback comes first, then the key's action, then onNumberButtonClicked, which runs
            // for every key and not just digits.
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            function.invoke()
            getPresenter().onNumberButtonClicked()
        }

        // Keeps only the characters the calculator accepts
        private fun filterAllowedChars(source: CharSequence, _start: Int, _end: Int): CharSequence {
            // Builds a new sequence from the allowed characters of the whole source; an input with
            // none yields an empty sequence, so nothing is inserted.
            val sb = StringBuilder()
            for (char in source) {
                if (char in CalculatorPresenter.ALLOWED_CHARS) {
                    sb.append(char)
                }
            }
            return sb
        }

        private fun CalculatorFragment.submitText() {
            // Sends the full expression text for evaluation.
            getPresenter().onEqualsPressed(viewBinding.input.text.toString())
        }

        /**
         * Sends the expression together with the cursor start, so the presenter knows where the
         * cursor sits.
         */
        private fun CalculatorFragment.notifyCursorMoved() = getPresenter().toggleSign(
            viewBinding.input.text.toString(), viewBinding.input.selectionStart
        )

        private fun CalculatorFragment.deleteChar(): Boolean {
            val start = viewBinding.input.selectionStart
            val end = viewBinding.input.selectionEnd
            // Only for a bare cursor; with a selection, the DEL below removes the selected range
            // instead.
            if (start == end && start > 0) {
                // Step over a separator comma so the character before it gets deleted
                if (viewBinding.input.text[start - 1] == ',') {
                    // In "1,234" with the cursor at 2, the cursor moves to 1 so DEL removes the
                    // '1' rather than the comma.
                    viewBinding.input.setSelection(start - 1)
                }
            }
            // Both down and up are sent, as a real key press would; the result of the up dispatch
            // is returned.
            val eventDown = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)
            viewBinding.input.dispatchKeyEvent(eventDown)
            val eventUp = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL)
            return viewBinding.input.dispatchKeyEvent(eventUp)
        }

        private fun CalculatorFragment.onResultClick(view: TextView) {
            // The label text, such as an operator symbol, goes to the presenter along with the
            // current expression.
            submitOperator(view.text.toString())
        }

        private fun CalculatorFragment.sendTextAsKeys(view: TextView): Boolean {
            // Same injection as setOperator: the label text is inserted at the cursor and passes
            // the input filter.
            val symbol = KeyEvent(SystemClock.uptimeMillis(), view.text.toString(), -1, 0)
            return viewBinding.input.dispatchKeyEvent(symbol)
        }
    }
}
