/*
 * Bottom sheet that asks to remove a member from a shared album, or to leave it, and lets an
 * AlbumMemberRemovePresenter drive it. Button taps and dismissal are forwarded to the presenter,
 * which calls back through the MemberKickView methods to show progress, an error or the result, or
 * to close the sheet. The presenter is built from the constructor arguments and app-wide services.
 */
package unnamed

import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App

class KickMemberDialog(
    activity: AppCompatActivity,
    private val album: Album2,
    private val albumMember: AlbumMember,
    private val isUserKick: Boolean,
    private val memberCount: Int,
) : BasePresenterBottomSheet<MemberKickView, AlbumMemberRemovePresenter>(activity), MemberKickView {
    private val binding = DialogKickMemberBinding.inflate(layoutInflater)

    init {
        BottomSheetHelper.showInBottomSheet(this, binding.root)
        binding.negativeButton.setOnClickListener { presenter.dismissDialog() }
        binding.kickButton.setOnClickListener { presenter.submitRemoval() }
        // Any dismissal, including the one close triggers after a removal, reaches
        // presenter.onCancel.
        setOnDismissListener { presenter.onCancel() }
    }

    override fun createPresenter(): AlbumMemberRemovePresenter {
        return AlbumMemberRemovePresenter(
            album = album,
            albumMember = albumMember,
            isUserKick = isUserKick,
            memberCount = memberCount,
            sharingApi = App.settings.sharingApi,
            mediaRepository = App.settings.albumRepository,
            accountSingle = App.accountStore.accountManifests.manifestV2Single(),
            analytics = App.appConfig,
        )
    }

    /**
     * Both buttons are disabled while a removal runs, so it cannot be submitted twice or cancelled
     * through the buttons midway.
     */
    override fun setKickingInProgress(isInProgress: Boolean) {
        binding.kickButton.setInProgress(isInProgress)
        binding.kickButton.isEnabled = !isInProgress
        binding.negativeButton.isEnabled = !isInProgress
    }

    /**
     * Despite the name, this only shows or hides the owner warning text.
     */
    override fun setButtonVisible(isVisible: Boolean) {
        binding.textOwnerWarning.setVisible(isVisible)
    }

    override fun close() {
        this.dismissSafely()
    }

    override fun showKickError() {
        DialogUtils.showSafely(
            AlertDialogBuilder(context)
                .setTitle(R.string.error_title)
                .setMessage(R.string.error_message)
                .setPositiveButton(R.string.ok) { _, _ -> }
                .create()
        )
    }

    override fun showKickResult(isKickingOut: Boolean, memberName: String) {
        // Removing another member puts their name into the texts; leaving the album uses fixed
        // texts and ignores memberName.
        if (isKickingOut) {
            binding.dialogTitle.text = context.getString(R.string.kick_member_success_title, memberName)
            binding.dialogDescription.text = context.getString(R.string.kick_member_success_description, memberName)
            binding.kickButton.setText(context.getString(R.string.kick_member_success_button_title))
        } else {
            binding.dialogTitle.text = context.getString(R.string.leave_shared_album_success_title)
            binding.dialogDescription.text = context.getString(R.string.leave_shared_album_success_description)
            binding.kickButton.setText(context.getString(R.string.leave_shared_album_success_button_title))
        }
    }
}
