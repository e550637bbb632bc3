package unnamed

/** The core container under the name the legacy session reads it by (see AppKeyManagerHub). */
typealias AppCore = AppKeyManagerHub
