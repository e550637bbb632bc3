package unnamed

/** The app log under the name Logger2 (see LogWriter). */
object Logger2 : LogWriter()
