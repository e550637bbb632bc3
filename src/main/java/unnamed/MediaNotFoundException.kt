package unnamed

/** No media (or no original of it) for the requested id. */
class MediaNotFoundException(message: String) : Exception(message)
