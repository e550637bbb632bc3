package unnamed

/** The legacy app disguise settings: the launcher disguises and the one in use. */
interface DisguiseListener : BaseView {
    fun onDisguisesLoaded(disguises: List<LauncherAlias>)
    fun onDisguiseSelected(disguise: LauncherAlias)
}
