package unnamed

/** The presenter view under another name (see BaseView). */
typealias BaseView3 = BaseView
