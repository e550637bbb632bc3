package unnamed

/**
 * App root missing
 */
object AppRootMissing : LabeledValue("AppRootMissing")
