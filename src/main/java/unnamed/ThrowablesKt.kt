package unnamed

/**
 * Builds one string for the whole cause chain, indexing this throwable as [0] and each cause after
 * it.
 */
internal fun Throwable.describeThrowable(): String {
    val messageBuilder = StringBuilder()
    val chain = mutableListOf<Throwable>()
    var current: Throwable? = this
    while (current != null && chain.none { it === current }) {
        chain += current
        current = current.cause
    }

    chain.forEachIndexed { index, throwable ->
        messageBuilder.append("[$index]:")
        messageBuilder.append(throwable::class.java.simpleName)
        messageBuilder.append("(${throwable.message}):")
        // Reset for each throwable, so each one prints its leading frames again.
        var needsPrinting = false
        for (element in throwable.stackTrace) {
            val packageIndex = element.className.indexOf(".")
            // Drops text up to the first dot: "com.galtetor.Foo" becomes "galtetor.Foo"; with no
            // dot, indexOf gives -1 and the whole name stays.
            val className = element.className.substring(packageIndex + 1)

            val isKs = element.className.startsWith("com.galtetor")
            // Stop at the first non-galtetor frame that follows a galtetor frame
            if (!isKs && needsPrinting) {
                break
            }
            needsPrinting = needsPrinting || isKs
            messageBuilder.append(className)
            messageBuilder.append(".")
            messageBuilder.append(element.methodName)
            messageBuilder.append("[")
            messageBuilder.append(element.lineNumber)
            messageBuilder.append("]")
        }
    }
    return messageBuilder.toString()
}

/**
 * Capped at 1000 characters.
 */
internal fun Throwable.describeThrowableBrief(): String =
    describeThrowable().take(1000)
