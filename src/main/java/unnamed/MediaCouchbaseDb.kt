package unnamed

/** The media Couchbase database (albums, files, their stats): MediaMetaStore under the name its callers use. */
typealias MediaCouchbaseDb = MediaMetaStore
