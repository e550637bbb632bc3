package unnamed

/** An app that can take a share: its package ([appId]) and its label. */
data class AppInfo3(val appId: String, val appLabel: String)
