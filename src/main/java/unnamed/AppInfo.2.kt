package unnamed

/**
 * Holds an id and a label; data-class equality compares both fields.
 */
data class AppInfo(val id: String, val label: String)
