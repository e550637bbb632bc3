package unnamed

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Stack

/**
 * A calculator model that builds and parses strings to calculate the result from input symbols
 * @param initialValue The initial or last result value to calculate from.
 */
class Calculator2(initialValue: Double? = null) {
    var result: Double? = initialValue
        private set
    val tokens = ArrayList<Token2>()
    private val operator = "÷×+-"

    var currentInput = ""
        private set
    var hasError = false  // Track if division by zero occurred
        private set

    fun clear() {
        currentInput = ""
        hasError = false
        tokens.clear()
        result = null
    }

    fun appendDigit(symbol: Char) {
        if (symbol == '.' && currentInput.contains(".")) return
        if (symbol == '-' && (currentInput.contains("-") || currentInput.contains("."))) return
        if (symbol != '.' && symbol != '-' && !symbol.isDigit()) return
        currentInput += symbol
    }

    private fun commitInput() { // Converts current input string into an operand token
        if (currentInput.any { it.isDigit() }) addOperand(currentInput)
        currentInput = ""
    }

    fun inputOperator(symbol: Char): Calculator2 {
        if (symbol == '-' && currentInput.isBlank() && result == null) {
            appendDigit(symbol)
            return this
        }

        if (symbol in operator) {
            if (tokens.isNotEmpty() && tokens.last().operand) {
                return addOperator(symbol)
            }

            if (currentInput.filter { it.isDigit() }.isNotBlank() || (tokens.size == 0 && currentInput.isBlank() && result != null)) {
                return addOperator(symbol)
            }
        }
        appendDigit(symbol)
        return this
    }

    fun addOperand(operand: String): Calculator2 {
        if (operand.isBlank()) return this
        tokens.add(Token2(true, operand))
        return this
    }

    fun addOperator(symbol: Char): Calculator2 {
        if (symbol !in operator) return this
        if (currentInput.isNotBlank()) {
            commitInput()
        }
        tokens.add(Token2(false, symbol.toString()))
        return this
    }

    fun isSingleNegative(): Boolean {
        var count = 0  // Start counting from zero

        tokens.forEach { token ->
            count += if (token.operand) 1 else -1  // +1 for operands, -1 for operators
        }

        val hasDigitInInput = currentInput.any { it.isDigit() }  // true if there's a digit in currentInput

        if (hasDigitInInput) count ++

        if (result != null && (tokens.isNotEmpty() && !tokens.first().operand
                    || (tokens.size == 0 && !hasDigitInInput))) count ++

        return count == 1
    }

    fun evaluate(): Double? {
        if(currentInput.isNotBlank()) commitInput()
        val operator = Stack<Char>()
        val values = Stack<BigDecimal>()

        // If result exists, push it as the first value
        val initial = result
        if (initial != null) if (tokens.size > 0 && !tokens.first().operand ||  tokens.size==0) values.push(BigDecimal(initial))

        // Process each token in the display
        for (token in tokens) {
            if (token.operand) {
                // Use BigDecimal for operand to handle precision and large values
                values.push(BigDecimal(token.value))
            } else {
                val currentOp = token.value[0]

                // Evaluate the stack if the current operator has lower or equal precedence
                if (operator.size != 0 && !hasHigherPrecedence(currentOp, operator.peek())) {
                    while (operator.size > 0 && hasLowerOrEqualPrecedence(operator.peek(), currentOp)) {
                        applyTopOperator(values, operator)
                    }
                }

                operator.push(currentOp)
            }
        }

        // Process remaining operators
        while (operator.size > 0) {
            applyTopOperator(values, operator)
        }

        // Return null if there was a division by zero error
        if (hasError) {
            return null
        }

        // Return the final result as Double
        return if (values.size > 0) values.peek().toDouble() else null
    }

    // Helper functions
    private fun precedence(op: Char): Int {
        return when (op) {
            '+', '-' -> 1
            '×', '÷' -> 2
            else -> 0
        }
    }

    private fun hasLowerOrEqualPrecedence(op1: Char, op2: Char): Boolean {
        return precedence(op1) >= precedence(op2)
    }

    private fun hasHigherPrecedence(op1: Char, op2: Char): Boolean {
        return precedence(op1) > precedence(op2)
    }

    // Method to apply the top operator to the top two values in the stack
    private fun applyTopOperator(values: Stack<BigDecimal>, operator: Stack<Char>) {
        if (values.size < 2) {
            operator.pop()
            return
        }
        val right = values.pop()
        val left = values.pop()
        val op = operator.pop()

        val result = when (op) {
            '+' -> left.add(right)
            '-' -> left.subtract(right)
            '×' -> left.multiply(right)
            '÷' -> {
                if (right.toDouble() == 0.0) {
                    hasError = true
                    left
                } else {
                    left.divide(right, 9, RoundingMode.HALF_UP) // 9 decimal places
                }
            }
            else -> BigDecimal.ZERO
        }

        values.push(result)
    }

    private fun tokenToString(token: Token2) = token.value

    override fun toString() = tokens.joinToString("") { tokenToString(it) } + currentInput

    data class Token2(val operand: Boolean, val value: String) {
        override fun toString() = "Token(operand=$operand, value=$value)"
    }
}
