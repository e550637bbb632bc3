package unnamed

/** The PIN sync flags under the name the legacy lock screens use. */
typealias PinSyncStatus = PinSyncState
