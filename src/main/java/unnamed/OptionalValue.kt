package unnamed

/** The same type as [Optional]. */
typealias OptionalValue<T> = Optional<T>
