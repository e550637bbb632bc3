/*
 * Result of an operation, given as a success flag; ErrorFailure also carries an error message.
 */
package unnamed

sealed class OperationResult(val success: Boolean) {

    object Success : OperationResult(true)

    object Failure : OperationResult(false)

    class ErrorFailure(val error: String) : OperationResult(false)
}
