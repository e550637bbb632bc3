package unnamed

/** The app log under the name AppLogger (see LogWriter). */
object AppLogger : LogWriter()
