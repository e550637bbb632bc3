package unnamed

/** Files shared into the app from another app. */
object SystemShareSource : NamedItem("from system share")
