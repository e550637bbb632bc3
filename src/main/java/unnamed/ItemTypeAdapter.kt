package unnamed

/** The same type as [EntryAdapter]: a list adapter with one registered layout and binder per item class. */
typealias ItemTypeAdapter<T> = EntryAdapter<T>
