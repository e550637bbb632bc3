package unnamed

/** An app version: its code, and its name when known. */
data class AppVersion(val versionCode: Int, val versionName: String?)
