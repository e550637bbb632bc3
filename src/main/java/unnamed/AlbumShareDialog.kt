/*
 * Bottom sheet that steps through pager pages while the presenter drives the album-sharing flow.
 * It opens on page 0; Continue calls onAlbumShared, showContent moves to page 1 and its
 * collaboration button calls onEnabledChanged, and showEmptyState moves to page 2, where confirm
 * sends the switch state and name. Name edits stream to onNameChanged, and any dismissal calls
 * onResume.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AppCompatActivity
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.extensions.setLinkClickListener

class AlbumShareDialog(
    activity: AppCompatActivity,
    private val from: String,
    private val albumId: String
) : BasePresenterBottomSheet<EditableFormView, SharedAlbumPresenter>(activity), EditableFormView {
    /**
     * Initialised before the init block below, which hands binding.root to the bottom sheet.
     */
    private val binding = AlbumShareDialogBinding.inflate(layoutInflater)

    override fun createPresenter(): SharedAlbumPresenter {
        return SharedAlbumPresenter(
            from = from,
            albumId = albumId,
            sharingApi = App.settings.sharingApi,
            mediaRepository = App.settings.albumRepository,
            analytics = App.appConfig
        )
    }

    init {
        BottomSheetHelper.showInBottomSheet(this, binding.root)

        binding.description.setLinkClickListener {
            presenter.handleSupportLink(it)
        }

        binding.buttonCancel.setOnClickListener { presenter.onBackPressed() }
        binding.buttonContinue.setOnClickListener { presenter.onAlbumShared() }
        binding.buttonCollaborationContinue.setOnClickListener { presenter.onEnabledChanged() }
        binding.buttonConfirm.setOnClickListener { setCollaboration() }

        setOnDismissListener { presenter.onResume() }
        binding.editTextName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Each keystroke sends the whole current text, so the presenter sees every
            // intermediate value.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                presenter.onNameChanged(s.toString())
            }
        })
        binding.editTextName.setOnEditorActionListener { _, _, _ ->
            // A keyboard action submits the form while confirming is enabled.
            if (binding.buttonConfirm.isEnabled) {
                setCollaboration()
                // Returning true consumes the editor action so the default handling does not also
                // run.
                true
            } else false
        }
        // Starts on page 0 without animation; confirm and the collaboration button stay hidden
        // until showEmptyState or showContent reveal them.
        binding.pager.showPage(0, false)
        binding.buttonConfirm.hide()
        binding.buttonCollaborationContinue.hide()
    }

    private fun setCollaboration() {
        // Values are read at click time, so the presenter gets what is on screen when confirm or
        // the editor action fires.
        val enabled = binding.collaborationSwitch.isChecked
        val name = binding.editTextName.text.toString()
        presenter.setCollaborationEnabled(enabled, name)
    }

    override fun showEmptyState() {
        // Page 2 is animated in with focusNameField passed as the page callback, and only this
        // state shows confirm.
        binding.pager.showPage(2, true) { focusNameField() }
        binding.buttonConfirm.show()
        binding.buttonCollaborationContinue.hide()
    }

    override fun setProgressVisible(inProgress: Boolean) {
        binding.buttonConfirm.setInProgress(inProgress)
        // Ending progress re-enables confirm even if setEditEnabled had turned it off earlier.
        binding.buttonConfirm.isEnabled = !inProgress
        binding.buttonCancel.isEnabled = !inProgress
    }

    override fun setSaveEnabled(isEnabled: Boolean) {
        binding.saveOption.isEnabled = isEnabled
    }

    private fun focusNameField() {
        binding.editTextName.requestFocus()
        // The keyboard is requested 50 ms after focus, posted on the field's message queue.
        binding.editTextName.postDelayed({ this.showKeyboard() }, 50)
    }

    private fun showKeyboard() {
        context.getInputMethodManager().showSoftInput(binding.editTextName, 0)
    }

    override fun close() {
        dismissSafely()
    }

    override fun showError() {
        // OK only dismisses the alert; the sheet itself stays open.
        AlertDialogBuilder(context)
            .title(R.string.collection_h_share_with_cc_failure_title)
            .message(R.string.collection_h_share_collab_failed_body)
            .setPositiveButton(R.string.general_ok) { _, _ -> }
            .create()
            .show()
    }

    override fun showContent() {
        // Page 1 hides Continue and Cancel and shows the collaboration button in their place.
        binding.pager.showPage(1, true)
        binding.buttonCollaborationContinue.show()
        binding.buttonContinue.hide()
        binding.buttonCancel.hide()
    }

    override fun setEditEnabled(isEnabled: Boolean) {
        binding.buttonConfirm.isEnabled = isEnabled
    }
}
