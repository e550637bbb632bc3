package unnamed

/** The app log under the name ErrorLogger (see LogWriter). */
object ErrorLogger : LogWriter()
