package unnamed

/**
 * Callback that receives an app info.
 */
interface AppInfoListener {
    /**
     * Implementations get the AppInfo as a parameter and return nothing.
     */
    fun onAppInfo(appInfo: AppInfo)
}
