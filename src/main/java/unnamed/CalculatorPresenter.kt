/*
 * Turns calculator key presses into display updates and evaluates the typed text with EvalEx.
 * Input goes from the view into evaluate through preprocessInput, which normalizes symbols, strips
 * commas and dangling operators, and rewrites percentages. The result, or null on any failure,
 * goes back to the view. Press counters accumulate until reportUsage sends them in one event.
 * Tutorial mode has two steps: toggleTutorial first clears and activates it, and the next call
 * closes the view.
 */
package unnamed

import com.ezylang.evalex.Expression
import com.ezylang.evalex.config.ExpressionConfiguration

class CalculatorPresenter(
  private val view: CalculatorView,
  private val isTutorial: Boolean,
  private val source: String,
  private val analytics: AnalyticsDispatcher
) {
    private var tutorialActive = false
    /**
     * Both counters only grow for the presenter's lifetime and are read only by reportUsage.
     */
    private var numberButtonClicks = 0
    private var numberEqualsClicks = 0

    init {
        analytics.trackEvent(AnalyticsEvents.calculatorView, "source" to source)

        // tutorialActive is still false at this point, so in tutorial mode animation is switched
        // off at construction.
        if (isTutorial && !tutorialActive) {
            view.setAnimate(false)
        }
    }

    fun evaluate(input: String, failIfMatchesExpression: Boolean = false): String? {
        // Returns null when isOreo() is false, before any parsing.
        if (!isOreo()) return null

        return try {
            val replaced = preprocessInput(input)
            val config = ExpressionConfiguration.defaultConfiguration()
                .withAdditionalOperators(*mapOf("%" to PercentOperator()).entries.toTypedArray())

            // Any parse or evaluation error, including malformed leftover text, lands in the catch
            // and yields null.
            val result = Expression(replaced, config).evaluate().numberValue.toPlainString()

            // With the flag set, a result equal to the normalized input (for example "42" giving
            // "42") returns null, so a bare number shows no preview answer.
            if (result == replaced && failIfMatchesExpression) null else result
        } catch (e: Exception) {
            null
        }
    }

    private fun preprocessInput(input: String): String {
        val cleaned = input.trim()
            .replace('÷', '/')
            .replace('×', '*')

        val filtered = cleaned.filterNot { it == ',' }

        // Leading pluses and trailing operators are dropped, so a half-typed "+12×" evaluates as
        // "12".
        val trimmedPlus = filtered.dropWhile { it == '+' }
        val trimmedFinal = trimmedPlus.dropLastWhile { it in OPERATORS }

        // Rewrites "a op b%" so the percentage is taken relative to a
        val regexA = Regex("""([\d.]+)\s*([+\-*/])\s*\(?(-?[\d.]+)%\)?""")
        // For example, "50+10%" becomes "50 + (50 * 10 / 100)" and "200×5%" becomes "200 * (5 /
        // 100)". The second pass then wraps any remaining percentage, such as a lone "10%", as
        // "(10%)" for PercentOperator.
        return regexA.replace(trimmedFinal) { match ->
            val base = match.groupValues[1]
            val op = match.groupValues[2]
            val percent = match.groupValues[3]

            when (op) {
                "+", "-" -> "$base $op ($base * $percent / 100)"
                "*", "/" -> "$base $op ($percent / 100)"
                else -> match.value
            }
        }.let { replaced ->
            Regex("""\(?(-?[\d.]+%)\)?""").replace(replaced) {
                "(${it.groupValues[1]})"
            }
        }
    }
    companion object {
        val OPERATORS = charArrayOf('÷', '×', '+', '-', '*', '/')

        // Characters accepted as calculator input
        val ALLOWED_CHARS = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            *OPERATORS,
            '.', ',', '%', '(', ')'
        )
    }

    fun toggleTutorial() {
        if (!isTutorial || tutorialActive) {
            tutorialActive = false
            view.close()
        } else {
            view.clearDisplay()
            tutorialActive = true
        }
    }

    fun clearDisplay() {
        view.appendInput("")
        view.showAnswer("")
    }

    /**
     * Sends nothing when no number button was pressed, even if equals was.
     */
    fun reportUsage() {
        if (numberButtonClicks > 0) {
            analytics.dispatchEvent(
                AnalyticsEvents.calculatorUsage,
                mapOf(
                    "source" to source,
                    "number buttons clicked" to numberButtonClicks,
                    "number equals clicked" to numberEqualsClicks
                )
            )
        }
    }

    /**
     * Counts the press even when evaluation fails. A null result passes null to showAnswer and
     * leaves the input as it was.
     */
    fun onEqualsPressed(input: String) {
        numberEqualsClicks++
        val result = evaluate(input)
        if (result != null) {
            view.appendInput(result)
            view.showAnswer("")
        } else {
            view.showAnswer(null)
        }
    }

    /**
     * Live preview path: failures and bare numbers show an empty answer.
     */
    fun showResult(input: String) {
        val result = evaluate(input, failIfMatchesExpression = true)
        view.showAnswer(result ?: "")
    }

    fun onNumberButtonClicked() {
        numberButtonClicks++
    }

    fun onOperatorClicked(currentInput: String, operator: String) {
        // For example, "1,200+" with operator "×" becomes "1200×"; commas are also dropped from
        // the rewritten text.
        val trimmed = currentInput.replace(",", "").trim()
        if (trimmed.isEmpty()) return

        val lastChar = trimmed.last()

        if (lastChar in OPERATORS && trimmed.length > 0) {
            val withoutLast = trimmed.substring(0, trimmed.length - 1)
            val updated = withoutLast + operator
            view.appendInput(updated)
        } else {
            view.setOperator(operator)
        }
    }

    fun toggleSign(input: String, selection: Int) {
        if (input.isEmpty()) return

        val validSymbols = charArrayOf('.', ',', '%', '(', ')')
        var start = selection
        // Widens the range [start, end) around the caret over digits and number symbols to find
        // the operand.
        while (start > 0 && (input[start - 1].isDigit() || input[start - 1] in validSymbols)) start--
        var end = selection
        while (end < input.length && (input[end].isDigit() || input[end] in validSymbols)) end++

        val builder = StringBuilder(input)
        val previousChar = input.getOrNull(start - 1)

        // For example, "5×3" with the caret at 3 gives start 2 and end 3. "(-" goes in at 2 and
        // ")" at end+2, giving "5×(-3)". "5-3" flips to "5+3", and an operand at index 0 gets a
        // leading '-'. Any other preceding character leaves the text unchanged, but it is still
        // pushed to the view.
        when {
            previousChar == '-' -> {
                builder.setCharAt(start - 1, '+')
            }
            previousChar == '+' -> {
                builder.setCharAt(start - 1, '-')
            }
            previousChar == '×' -> {
                builder.insert(start, "(-")
                builder.insert(end + 2, ")")
            }
            previousChar == '÷' -> {
                builder.insert(start, "(-")
                builder.insert(end + 2, ")")
            }
            previousChar == null -> {
                builder.insert(0, '-')
            }
        }

        val result = builder.toString()
        view.appendInput(result)
        // Recomputes the preview answer from the new text.
        showResult(builder.toString())
    }

    fun trackScreenView() {
        analytics.trackEvent(AnalyticsEvents.calculatorOpen, "source" to source)
    }
}
