package unnamed

/**
 * Front-door redirect when no external storage is available.
 */
object ExternalStorageUnavailable : LabeledValue("NoExternalStorage")
