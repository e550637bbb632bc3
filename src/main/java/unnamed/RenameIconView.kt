package unnamed

/**
 * The app icon change sheet (RenameIconDialog): the old and new icon with their names, what the
 * change alters or which disguise name it turns off, and the rename option.
 */
interface RenameIconView : BaseView2 {
    fun setIcons(oldIcon: AppIcon, newIcon: AppIcon)
    fun setNameText(nameRes: Int)
    fun setChangeMessage(isIconChanged: Boolean, isNameChanged: Boolean)
    fun setRenameVisible(isVisible: Boolean)
    fun setRenameChecked(isToggled: Boolean)
    fun close()
}
