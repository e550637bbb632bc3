package unnamed

/**
 * Holds a result together with the handler to call on cancellation.
 *
 * @param result the result value
 * @param onCancellation cancellation handler
 */
internal class CompletedWithCancellation(
    @JvmField val result: Any?,
    @JvmField val onCancellation: (cause: Throwable) -> Unit
) {
    /**
     * Two instances are equal only when both their results and their handlers are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CompletedWithCancellation) return false

        if (result != other.result) return false
        if (onCancellation != other.onCancellation) return false

        return true
    }

    override fun hashCode(): Int {
        // A null result hashes to 0, and 31 combines it with the handler's hash.
        var result = this.result?.hashCode() ?: 0
        result = 31 * result + onCancellation.hashCode()
        return result
    }

    override fun toString(): String =
        "CompletedWithCancellation(result=$result, onCancellation=$onCancellation)"
}
