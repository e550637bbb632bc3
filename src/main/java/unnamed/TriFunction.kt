package unnamed

/** A function of three arguments: Kotlin's function type under the name its callers use. */
typealias TriFunction<A, B, C, R> = (A, B, C) -> R
