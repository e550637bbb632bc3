/*
 * Callbacks for text input: a reset, each change, and final submission of the string.
 */
package unnamed

interface TextInputListener {
    fun onReset()
    fun onInputChanged(input: String)
    fun onInputSubmitted(input: String)
}
