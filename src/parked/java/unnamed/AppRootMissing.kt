package unnamed

/**
 * App root missing
 */
object AppRootMissing : FrontDoorRedirect("AppRootMissing")
