package unnamed

/** The app's view flipper, for the view lookups in this package. */
typealias SafeViewFlipper = com.galtetor.app.base.widget.SafeViewFlipper
