package unnamed

/** `receiver::e` as a callback: logs the error through the given LogWriter. */
class ErrorLogReference(private val receiver: Any) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = (receiver as LogWriter).e(error)
}
