/*
 * Constant value that stands for an error: reading value always throws, and MessageErrorValue
 * carries a message used both to build its error type and as its string form.
 */
package unnamed

abstract class ErrorValue : ConstantValue<Unit>(Unit) {
    override val value: Unit
        get() = throw UnsupportedOperationException()

    class MessageErrorValue(val message: String) : ErrorValue() {
        override fun createRequest(module: ModuleDescriptor): ErrorType {
            return ConstantValueFactory.createErrorType(ConstantValueKind.ERROR_CONSTANT_VALUE, message)
        }

        override fun toString() = message
    }

    companion object {
        fun error(message: String): ErrorValue {
            return ErrorValue.MessageErrorValue(message)
        }
    }
}
