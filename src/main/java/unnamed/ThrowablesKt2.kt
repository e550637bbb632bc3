package unnamed

fun Throwable.causeChain(): List<Throwable> {
    // Insertion order puts this throwable first, followed by each cause outward.
    val causes = LinkedHashSet<Throwable>()
    var cause: Throwable? = this

    // Stops at the end of the chain or when a cause repeats.
    while (cause != null && causes.add(cause)) {
        cause = cause.cause
    }
    return causes.toList()
}
