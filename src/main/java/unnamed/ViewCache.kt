package unnamed

/** The per-owner cache of looked-up views, read under these names by the view lookups. */
typealias ViewCache = ViewReferenceCache

typealias SyntheticViewCache = ViewReferenceCache

typealias CachedViews = ViewReferenceCache

typealias ViewCacheRegistry = ViewReferenceCache
