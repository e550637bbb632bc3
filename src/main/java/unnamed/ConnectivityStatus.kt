package unnamed

/** The network state as ConnectivityObserver reads it: PvConnectivityStatus under that name. */
typealias ConnectivityStatus = PvConnectivityStatus
