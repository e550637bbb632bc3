package unnamed

/** The downgrade download's status (calculating, downloading, paused, finished). */
typealias DowngradeStatus = AbstractBase2
