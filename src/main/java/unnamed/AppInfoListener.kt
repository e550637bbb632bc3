package unnamed

/** Told which app of a share list was picked. */
interface AppInfoListener {
    fun onAppInfo(appInfo: PvAppInfo)
}
