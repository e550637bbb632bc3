package unnamed

/** Where an import into a rewrite album comes from, as the import analytics name it. */
object ImportSource {
    /** A photo just taken with the camera. */
    object CAMERA : NamedItem("camera")
}
