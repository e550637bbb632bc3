/*
 * Shows an invite bottom sheet whose two option checkboxes behave as a pair, and passes each
 * choice to a presenter built from the album id and any existing invite. Checking either box
 * unchecks the other. Confirm creates an invite flagged by whether option two is checked.
 * Presenter callbacks then change which info text is shown and the confirm label, and
 * setInProgress locks every control.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App

class ReusableInviteView(
    activity: AppCompatActivity,
    private val albumId: String,
    private val reusableInvite: AlbumInvite?
) : BasePresenterBottomSheet<InviteView, InviteSharingPresenter>(activity), InviteView {
    /**
     * The binding must stay declared above the init block, because that block reads it during
     * construction.
     */
    private val binding = ReusableInviteBinding.inflate(layoutInflater)

    init {
        BottomSheetHelper.showInBottomSheet(this, binding.root)
        with(binding) {
            // Tapping a row only checks its box; if the box is already checked, no listener fires.
            optionOneRow.setOnClickListener {
                optionOneCheckbox.isChecked = true
            }

            // Setting the other box fires its listener only when its state actually changes. So
            // switching to option two runs refreshInvite here before onDismissed runs in the other
            // listener.
            optionOneCheckbox.setOnCheckedChangeListener { _, isChecked ->
                optionTwoCheckbox.isChecked = !isChecked
                presenter.refreshInvite()
            }

            optionTwoRow.setOnClickListener {
                optionTwoCheckbox.isChecked = true
            }

            optionTwoCheckbox.setOnCheckedChangeListener { _, isChecked ->
                optionOneCheckbox.isChecked = !isChecked
                presenter.onDismissed()
            }

            confirmButton.setOnClickListener {
                presenter.createInvite(optionTwoCheckbox.isChecked)
            }
        }
    }

    /**
     * Disables all five controls while in progress and lets the button show its own progress
     * state.
     */
    override  fun setInProgress(isInProgress: Boolean) {
        with(binding) {
            optionOneCheckbox.isEnabled = !isInProgress
            optionTwoCheckbox.isEnabled = !isInProgress
            optionOneRow.isEnabled = !isInProgress
            optionTwoRow.isEnabled = !isInProgress
            confirmButton.isEnabled = !isInProgress
            confirmButton.setInProgress(isInProgress)
        }
    }

    override fun createPresenter(): InviteSharingPresenter = with(App) {
        InviteSharingPresenter(
            albumId,
            reusableInvite,
            settings.sharingApi,
            settings.sharingRepository,
            appConfig
        )
    }

    override fun showLoading() {
        binding.reusableExistingInfo.hide()
        binding.reusableWarningInfo.hide()
        binding.confirmButton.setText(ResourceIds.Bc)
    }

    override fun showInviteSent() {
        binding.reusableWarningInfo.show()
        binding.reusableExistingInfo.hide()
        binding.confirmButton.setText(ResourceIds.Bc)
    }

    override fun showExpiry(hoursRemaining: Int) {
        // Picks the plural form for the hour count, then places both the count and that form into
        // the final text.
        binding.expiryText.text = context.resources.getQuantityString(
            PluralRes.l0, hoursRemaining
        ).let {
            context.getString(ResourceIds.Cc, hoursRemaining, it)
        }
    }

    override fun close() {
        dismissSafely()
    }

    override fun dismissInvite() {
        AlertDialogBuilder(activity)
            .title(ResourceIds.A9)
            .message(ResourceIds.Ac)
            .setPositiveButton(ResourceIds.I4) { _, _ ->
                // Only closes the dialog
            }.create().show()
    }

    override fun showInvite(albumInvite: AlbumInvite) {
        with(binding) {
            reusableExistingInfo.show()
            reusableWarningInfo.hide()
            reusableExistingInfo.text = context.getColoredHtmlString(
                context.getThemeAttributeValue(AccentColorIds.b),
                ResourceIds.Mc,
                albumInvite.recipient()
            )
            confirmButton.setText(ResourceIds.Rc)
        }
    }
}
