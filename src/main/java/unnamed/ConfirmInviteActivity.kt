/*
 * A bottom sheet that takes an invitation code on pager page 0 and a display name on page 1, then
 * asks the presenter to join an album with both. The text watchers send every edit to the
 * presenter. The presenter drives the sheet back through the SyncView callbacks: showSyncStarted
 * moves to the name page and swaps Continue for Confirm, showSyncComplete returns to the code
 * page, and the enable and progress callbacks gate the buttons and fields. A failed join shows one
 * dialog chosen by ClaimState.
 */
package unnamed

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App

class ConfirmInviteActivity(
    activity: AppCompatActivity,
    private val from: String,
    private val invitationCode: String?,
) :
    BasePresenterBottomSheet<SyncView, JoinAlbumPresenter>(activity), SyncView {

    /**
     * Kotlin runs initializers in declaration order, so the binding must be declared above the
     * init block that uses it.
     */
    private val binding = ConfirmInviteBinding.inflate(layoutInflater)

    init {
        BottomSheetHelper.showInBottomSheet(this, binding.root)

        binding.buttonContinue.setOnClickListener(this::onContinueClicked)
        binding.buttonConfirm.setOnClickListener(this::onConfirmClicked)
        binding.buttonBack.setOnClickListener(this::onBackClicked)
        // Each code edit is sent to updateCodeState. The watcher is registered before the
        // prefilled code is set further down, so that prefill also reaches the presenter.
        binding.editTextCode.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    presenter.updateCodeState(s.toString())
                }

                override fun afterTextChanged(s: Editable?) {
                }
            },
        )
        binding.editTextName.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    presenter.validateName(s.toString())
                }

                override fun afterTextChanged(s: Editable?) {
                }
            },
        )

        // The sheet opens on the code page without animation, and Confirm stays hidden until
        // showSyncStarted swaps it in.
        binding.pager.showPage(0, false)
        ViewUtils.hide(binding.buttonConfirm)
        val codeReceived = invitationCode
        if (codeReceived != null) {
            // setText fires the code watcher above, so an invitation code passed in is checked
            // exactly as if it had been typed.
            binding.editTextCode.setText(codeReceived)
        }
        binding.editTextCode.setOnEditorActionListener(this::onCodeEditorAction)
        binding.editTextName.setOnEditorActionListener(this::onNameEditorAction)

        binding.editTextCode.requestFocus()
        // The keyboard request is posted 50 ms after requestFocus rather than being made in the
        // same step.
        binding.editTextCode.postDelayed({ showCodeKeyboard() }, 50)
    }

    override fun showSyncStarted() {
        // The name field is cleared each time the name page is shown, so a name from an earlier
        // pass is not carried over.
        binding.editTextName.setText("")
        // focusNameField is passed to showPage as its callback, so focus moves only when the pager
        // invokes it.
        binding.pager.showPage(1, true, this::focusNameField)
        ViewUtils.hide(binding.buttonContinue)
        ViewUtils.show(binding.buttonConfirm)
    }

    override fun showSyncComplete() {
        binding.pager.showPage(0, true, this::focusCodeField)
        ViewUtils.show(binding.buttonContinue)
        ViewUtils.hide(binding.buttonConfirm)
    }

    override fun setEnabled(enabled: Boolean) {
        binding.buttonContinue.isEnabled = enabled
    }

    /**
     * While a join runs, Confirm, Back and both text fields are locked. Continue is left as it
     * was.
     */
    override fun setSyncInProgress(inProgress: Boolean) {
        binding.buttonConfirm.setInProgress(inProgress)
        binding.buttonConfirm.isEnabled = !inProgress
        binding.buttonBack.isEnabled = !inProgress
        binding.editTextCode.isEnabled = !inProgress
        binding.editTextName.isEnabled = !inProgress
    }

    /**
     * Only the Confirm button follows this flag.
     */
    override fun setSwipeEnabled(enabled: Boolean) {
        binding.buttonConfirm.isEnabled = enabled
    }

    /**
     * Invalid, expired and generic errors have an OK button that cancels through the presenter.
     * The network dialog's OK does nothing, so the user stays on the sheet.
     */
    override fun showSyncError(error: ClaimState) {
        when (error) {
            ClaimState.INVALID -> {
                AlertDialogBuilder(context)
                    .setTitle(R.string.message_failed_to_import)
                    .setMessage(R.string.message_failed_to_import_description)
                    .setPositiveButton(R.string.ok, this::onInvalidDialogClick)
                    .create()
                    .showSafely()
            }

            ClaimState.NETWORK -> {
                AlertDialogBuilder(context)
                    .setTitle(R.string.message_no_network_connection)
                    .setMessage(R.string.message_e_link_cloud_storage_no_internet)
                    .setPositiveButton(R.string.ok, this::onDialogDismissed)
                    .create()
                    .showSafely()
            }

            // Expired, claimed and reusable-claimed codes all get the same expired-passcode
            // dialog.
            ClaimState.EXPIRED, ClaimState.CLAIMED, ClaimState.REUSABLE_CLAIMED -> {
                AlertDialogBuilder(context)
                    .setTitle(R.string.message_passcode_expired)
                    .setMessage(R.string.message_passcode_expired_description)
                    .setPositiveButton(R.string.ok, this::onExpiredDialogClick)
                    .create()
                    .showSafely()
            }

            else -> {
                AlertDialogBuilder(context)
                    .setTitle(R.string.error_occurred)
                    .setMessage(R.string.message_join_error_description)
                    .setPositiveButton(R.string.ok, this::onGenericDialogClick)
                    .create()
                    .showSafely()
            }
        }
    }

    override fun createPresenter() =
        JoinAlbumPresenter(
            from = from,
            initialInviteCode = invitationCode,
            sharingApi = App.settings.sharingApi,
            mediaRepository = App.settings.albumRepository,
            sharingRepository = App.settings.sharingRepository,
            mediaDbReplicator = App.settings.debugSettings,
            analytics = App.appConfig,
        )

    override fun close() {
        dismissSafely()
    }

    private fun onContinueClicked(view: View) {
        presenter.hideLoading()
    }

    private fun onConfirmClicked(view: View) {
        presenter.joinAlbum(binding.editTextCode.text.toString(), binding.editTextName.text.toString())
    }

    private fun onBackClicked(view: View) {
        presenter.closeView()
    }

    /**
     * The keyboard action on the code field acts like Continue only while Continue is enabled.
     * Returning false leaves the action unconsumed, so the default handling runs.
     */
    private fun onCodeEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return if (binding.buttonContinue.isEnabled) {
            presenter.hideLoading()
            true
        } else {
            false
        }
    }

    /**
     * This mirrors Confirm: it reads both fields and joins only while Confirm is enabled, and
     * returns false otherwise.
     */
    private fun onNameEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return if (binding.buttonConfirm.isEnabled) {
            presenter.joinAlbum(binding.editTextCode.text.toString(), binding.editTextName.text.toString())
            true
        } else {
            false
        }
    }

    private fun focusNameField() {
        binding.editTextName.requestFocus()
        binding.editTextName.postDelayed({ showNameKeyboard() }, 50)
    }

    private fun focusCodeField() {
        binding.editTextCode.requestFocus()
        binding.editTextCode.postDelayed({ showCodeKeyboard() }, 50)
    }

    private fun showCodeKeyboard() {
        context.getInputMethodManager().showSoftInput(binding.editTextCode, 0)
    }

    private fun showNameKeyboard() {
        context.getInputMethodManager().showSoftInput(binding.editTextName, 0)
    }

    private fun onInvalidDialogClick(dialog: DialogInterface, which: Int) {
        presenter.cancel()
    }

    private fun onExpiredDialogClick(dialog: DialogInterface, which: Int) {
        presenter.cancel()
    }

    private fun onGenericDialogClick(dialog: DialogInterface, which: Int) {
        presenter.cancel()
    }

    /**
     * The handler is left empty so that dismissing the no-network dialog keeps the sheet and its
     * entered values.
     */
    private fun onDialogDismissed(dialog: DialogInterface, which: Int) {
    }
}
