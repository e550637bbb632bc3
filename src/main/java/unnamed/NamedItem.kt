package unnamed

/**
 * from is fixed at construction and cannot be reassigned.
 */
abstract class NamedItem(val from: String)

/** An import source as the camera sources name their base. */
typealias TrackableUploadSource = NamedItem
