package unnamed

/** The app's brand (flavor) under the name most of its readers use; AppBrand.brand is this build's. */
typealias AppBrand = AppFlavor
