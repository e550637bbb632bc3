package unnamed

/** The permission requests of a screen under the name its presenters take them by. */
typealias PermissionManager = PermissionRequestManager
