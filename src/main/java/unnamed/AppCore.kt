package unnamed

/** The core container (App.accountStore) as the legacy session container names it. */
typealias AppCore = AppKeyManagerHub
