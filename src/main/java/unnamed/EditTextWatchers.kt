/*
 * Attaches text-change listeners to calculator text views. One colors operator characters, one
 * reformats numbers through NumberFormatter while keeping the cursor in place, and one shrinks the
 * text size until the text fits the screen width. Each public method only installs a new watcher,
 * so calling one twice on the same view stacks two listeners. The watchers run after every edit,
 * including edits the formatter makes itself through setText.
 */
package unnamed

import android.graphics.Rect
import android.text.Editable
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt

object EditTextWatchers {

    fun highlight(text: EditText, @ColorInt color: Int) {
        addHighlighter(text, color)
    }

    fun formatExpression(text: EditText) {
        addFormatter(text)
    }

    fun autoSizeText(view: TextView, min: Float, max: Float) {
        addAutoSizer(view, min, max)
    }

    private fun addHighlighter(editText: EditText, @ColorInt color: Int) {
        editText.addTextChangedListener(object: SimpleTextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Every character in CalculatorPresenter.OPERATORS gets a one-character color
                // span. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over text typed at
                // either edge.
                for (i in 0 until editable.length) {
                    val c = editable[i]
                    if (c in CalculatorPresenter.OPERATORS) {
                        editable.setSpan(ForegroundColorSpan(color), i, i + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        })
    }

    private fun addFormatter(editText: EditText) {
        editText.addTextChangedListener(object: SimpleTextWatcher {
            // setText below fires afterTextChanged again, and this flag makes that nested call
            // return at once instead of recursing.
            private var updating = false

            override fun afterTextChanged(editable: Editable) {
                if (updating) return
                updating = true

                val prevText = editable.toString()
                val selectionStart = editText.selectionStart

                // Commas are stripped before the numeric tests, so already formatted text like
                // "1,234" still parses as a number.
                val plainText = prevText.replace(",", "")
                val isAppend = selectionStart == prevText.length

                val isIntegerBefore = plainText.toIntOrNull() != null
                val isNumericBefore = plainText.toDoubleOrNull() != null
                // A leading minus also counts, so "-5" is numeric but has operations and takes the
                // mixed-text path.
                val hasOperations = plainText.contains(Regex("[÷×\\-+]"))

                // A plain number edited at the end: format the whole text and keep the cursor at the end
                if (isNumericBefore && !hasOperations && isAppend) {
                    val formatted = NumberFormatter.formatNumbers(prevText)
                    editText.setText(formatted)
                    editText.setSelection(formatted.length)
                    updating = false
                    return
                }

                // Mixed text
                val safeCursorPos = selectionStart
                // The cursor splits the text in two. Formatting the prefix on its own shows how
                // long the text before the cursor becomes.
                val prefix = prevText.substring(0, safeCursorPos)
                val suffix = prevText.substring(safeCursorPos)

                val formattedPrefix = NumberFormatter.formatNumbers(prefix)
                val fullOriginalText = prefix + suffix
                val formattedFullText = NumberFormatter.formatNumbers(fullOriginalText)

                editText.setText(formattedFullText)

                // Restore cursor position: shift it by the length change for integers
                val newSelectionPos = if (isIntegerBefore) {
                    selectionStart + (formattedFullText.length - fullOriginalText.length)
                } else {
                    formattedPrefix.length // keep cursor relative to numbers
                }

                // coerceIn keeps the selection inside the new text, since the shifted position
                // could fall outside it.
                editText.setSelection(newSelectionPos.coerceIn(0, formattedFullText.length))
                updating = false
            }
        })
    }

    private fun addAutoSizer(textView: TextView, min: Float, max: Float) {
        val context = textView.context
        // The available width is the whole screen width minus 24dp, not the view's own width.
        val screenWidth = context.resources.displayMetrics.widthPixels.toFloat() - context.dpToPx(24f)

        textView.addTextChangedListener(object: SimpleTextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // On every change the size resets to max and then drops 1sp at a time while the
                // text is wider than the available width, stopping at min. For example, with max
                // 48 and min 24 it tries 48, 47 and so on, never going below 24.
                var textSize = max
                // The size is set before measuring because getTextBounds uses the paint's current
                // text size.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
                val bounds = Rect()
                val text = textView.text.toString()
                textView.paint.getTextBounds(text, 0, text.length, bounds)

                while (bounds.width() > screenWidth && textSize > min) {
                    textSize--
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
                    textView.paint.getTextBounds(text, 0, text.length, bounds)
                }
            }
        })
    }
}
