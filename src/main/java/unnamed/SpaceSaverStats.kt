package unnamed

/** Bytes the space saver freed, and the bytes of all backed-up originals it could free. */
data class SpaceSaverStats(val bytesSaved: Double, val potentialBytesSaved: Double)
