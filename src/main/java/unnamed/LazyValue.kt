package unnamed

/** A value computed on first read: the standard library's Lazy, as LazyFactory creates it. */
typealias LazyValue<T> = Lazy<T>
