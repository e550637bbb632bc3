package unnamed

/** A lazily computed value (the Kotlin Lazy) under the name its holders use. */
typealias LazyValue<T> = Lazy<T>
