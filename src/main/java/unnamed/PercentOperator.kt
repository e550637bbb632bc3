/*
 * Adds a postfix % operator to EvalEx that divides its single numeric operand by 100, so 50%
 * yields 0.5.
 */
package unnamed

import com.ezylang.evalex.Expression
import com.ezylang.evalex.data.EvaluationValue
import com.ezylang.evalex.operators.AbstractOperator
import com.ezylang.evalex.operators.PostfixOperator
import com.ezylang.evalex.parser.ParseException
import com.ezylang.evalex.parser.Token
import java.math.BigDecimal

@PostfixOperator
class PercentOperator : AbstractOperator() {
    override fun evaluate(expression: Expression, operatorToken: Token, vararg operands: EvaluationValue): EvaluationValue {
        if (operands.size != 1 || !operands[0].isNumberValue) throw ParseException(operatorToken, "Invalid operand for %")
        // Division by 100 always terminates, so this exact BigDecimal divide cannot throw; 12.5
        // becomes 0.125.
        return EvaluationValue.numberValue(operands[0].numberValue.divide(BigDecimal(100)))
    }

}
