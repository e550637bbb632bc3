/*
 * A bottom sheet that asks the user to confirm a change of app icon and, optionally, app name,
 * acting as the RenameIconView for an AppIconPresenter. createPresenter builds that presenter from
 * the constructor arguments plus the app theme manager and app config. The presenter fills the
 * sheet through setIcons, setNameText, setChangeMessage and the rename switch setters. The sheet
 * reports switch toggles, confirm, cancel and other dismissals back to the presenter.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App

class RenameIconDialog(activity: AppCompatActivity, icon: AppIcon, renameIcon: AppIcon?, disablingSecretDoorNameRes: Int?) : BasePresenterBottomSheet<RenameIconView, AppIconPresenter>(activity), RenameIconView {
    private val binding = DialogRenameIconBinding.inflate(layoutInflater)
    private val icon = icon
    private val renameIcon = renameIcon
    private val secretDoorNameRes = disablingSecretDoorNameRes

    init {
        BottomSheetHelper.showInBottomSheet(this, binding.root)
        binding.renameSwitch.setOnCheckedChangeListener { _, isChecked ->
            presenter.setRenameEnabled(isChecked)
        }
        binding.confirmButton.setOnClickListener {
            presenter.confirmChange()
        }
        binding.cancelButton.setOnClickListener {
            presenter.onCancelClicked()
        }

        // Dismissals by cancellation, such as the back key, are reported as onOtherDismissed,
        // separately from the cancel button.
        setOnCancelListener {
            presenter.onOtherDismissed()
        }
    }

    override fun createPresenter(): AppIconPresenter {
        return AppIconPresenter(icon, renameIcon, secretDoorNameRes, App.settings.appThemeManager, App.appConfig)
    }

    override fun setIcons(oldIcon: AppIcon, newIcon: AppIcon) {
        binding.oldIconImage.setImageResource(oldIcon.iconRes)
        binding.oldIconName.text = oldIcon.appName(context)
        binding.newIconImage.setImageResource(newIcon.iconRes)
        binding.newIconName.text = newIcon.appName(context)
    }

    override fun setNameText(nameRes: Int) {
        val disabledNameString = context.getString(nameRes)
        // The secret-door message embeds the disabled name, and both buttons get secret-door
        // labels in place of their layout text.
        binding.message.text = activity.getString(StringRes.rename_icon_secret_door_message, disabledNameString)
        binding.confirmButton.text = activity.getString(StringRes.rename_icon_secret_door_confirm)
        binding.cancelButton.text = activity.getString(StringRes.rename_icon_secret_door_cancel)
    }

    override fun setChangeMessage(isIconChanged: Boolean, isNameChanged: Boolean) {
        binding.message.setText(
            when {
                // When neither the icon nor the name changed, the message falls back to the
                // both-changed text.
                isIconChanged && isNameChanged -> StringRes.rename_icon_both_changed
                isIconChanged -> StringRes.rename_icon_icon_changed
                isNameChanged -> StringRes.rename_icon_name_changed
                else -> StringRes.rename_icon_both_changed
            }
        )
    }

    override fun setRenameVisible(isVisible: Boolean) {
        binding.renameSwitch.setVisible(isVisible)
    }

    override fun setRenameChecked(isToggled: Boolean) {
        // Removing the listener first means a state set by the presenter does not echo back as
        // setRenameEnabled; the same listener is then reinstalled.
        binding.renameSwitch.setOnCheckedChangeListener(null)
        binding.renameSwitch.isChecked = isToggled
        binding.renameSwitch.setOnCheckedChangeListener { _, isChecked ->
            presenter.setRenameEnabled(isChecked)
        }
    }

    override fun close() {
        dismissSafely()
    }
}
