package unnamed

/** A record of a type this app version does not know; kept so that nothing is lost on load. */
class UnrecognizedRecord(type: Int) : SyncableEntity(type, false)
