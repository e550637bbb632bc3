/*
 * Display operations a calculator screen exposes for its controller to drive.
 */
package unnamed

interface CalculatorView {
    fun appendInput(input: String)
    fun clearDisplay()
    fun setAnimate(animate: Boolean)
    fun showAnswer(answer: String?)
    fun setOperator(operator: String)
    fun close()
}
