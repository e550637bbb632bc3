package unnamed

/** The presenter base under another name (see BasePresenter). */
typealias BasePresenter2<V> = BasePresenter<V>
