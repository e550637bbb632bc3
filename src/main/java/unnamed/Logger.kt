package unnamed

/** The app log under the name Logger (see LogWriter). */
object Logger : LogWriter()
