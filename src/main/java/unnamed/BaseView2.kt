package unnamed

/** The presenter view under another name (see BaseView). */
typealias BaseView2 = BaseView
