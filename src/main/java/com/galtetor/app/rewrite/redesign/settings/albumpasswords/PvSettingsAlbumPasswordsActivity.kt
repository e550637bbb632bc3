/*
 * Shows the album-passwords settings screen and acts as the view for AlbumListPresenter. Header
 * buttons and list rows send user actions to the presenter, and the presenter calls back into the
 * view methods here to show progress, the album list, confirmations, errors and the access-code
 * bottom sheet. The sheet's binding and dialog are kept in fields so later presenter calls can
 * update the open sheet. In onCreate the header must be inflated before the adapter is built,
 * because the adapter receives the header's root view.
 */
package com.galtetor.app.rewrite.redesign.settings.albumpasswords

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.Toast

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import com.getkeepsafe.core.android.api.ApiException
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity

import unnamed.AccessCodeDialogBinding
import unnamed.AccountApiClient
import unnamed.Album2
import unnamed.AlbumItem2
import unnamed.AlbumListAdapter
import unnamed.AlbumListPresenter
import unnamed.AlbumListView2
import unnamed.AlbumPasswordsBinding
import unnamed.AlbumPasswordsHeaderBinding
import unnamed.AlertDialogBuilder
import unnamed.BottomSheetHelper
import unnamed.DrawableIds
import unnamed.MessageDialog
import unnamed.ResourceIds
import unnamed.dpToPx
import unnamed.getDisplayLabel
import unnamed.setMargins
import unnamed.setVisible
import unnamed.setVisibleOrInvisible

class PvSettingsAlbumPasswordsActivity : PvBasePresenterPrivateActivity<AlbumListView2, AlbumListPresenter>(), AlbumListView2 {

    companion object {
        /**
         * Builds an explicit intent with no extras, so the screen needs no launch arguments.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, PvSettingsAlbumPasswordsActivity::class.java)
        }
    }

    private lateinit var viewBinding: AlbumPasswordsBinding
    /**
     * The header is not part of the activity layout; it is inflated separately and shown by the
     * adapter inside the recycler.
     */
    private lateinit var headerViewBinding: AlbumPasswordsHeaderBinding

    private lateinit var albumsAdapter: AlbumListAdapter

    /** The loading dialog shown while the presenter is busy. */
    private var loadingDialog: MessageDialog? = null

    /** The dialog asking for the access code. */
    private var accessCodeBinding: AccessCodeDialogBinding? = null
    /**
     * Non-null only while a sheet is open; both the dismiss listener and dismissAccessCodeDialog
     * set it back to null.
     */
    private var accessCodeDialog: BottomSheetDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = AlbumPasswordsBinding.inflate(layoutInflater)

        setContentView(viewBinding.root)
        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(DrawableIds.navigationIcon)

        // Inflated without a parent so the adapter can place it as a row; each header button only
        // forwards to a presenter prompt.
        headerViewBinding = AlbumPasswordsHeaderBinding.inflate(layoutInflater).apply {
            buttonAddPassword.setOnClickListener { presenter.promptFolderLockAlbum() }
            buttonForgotPassword.setOnClickListener { presenter.promptAlbumUnlock() }
            premiumBanner.root.setOnClickListener { presenter.promptLockAlbums() }
        }

        albumsAdapter = AlbumListAdapter(this, headerViewBinding.root, presenter)
        viewBinding.recycler.adapter = albumsAdapter

        // Left and right system-bar and cutout insets become margins on the root, the top inset
        // becomes padding on the app bar, and the bottom inset plus 8 dp becomes recycler padding.
        // For example, if dpToPx gives 16 px, a 48 px navigation bar yields 64 px of bottom
        // padding.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, insets ->
            insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()).apply {
                viewBinding.root.setMargins(left = left, right = right)
                viewBinding.appBarLayout.updatePadding(top = top)
                viewBinding.recycler.updatePadding(bottom = bottom + this@PvSettingsAlbumPasswordsActivity.dpToPx(8.0f).toInt())
            }

            // Returning CONSUMED stops child views from applying the same insets a second time.
            return@setOnApplyWindowInsetsListener WindowInsetsCompat.CONSUMED
        }
    }

    override fun createPresenter(): AlbumListPresenter {
        return with(App) {
            AlbumListPresenter(
                accountManifestRepository = accountStore.accountManifestRepository,
                mediaRepository = settings.albumRepository,
                albumPasswords = settings.albumLockManager,
                accountApiActions = AccountApiClient(accountStore.accountManifestRepository.manifestSingle(), httpClient),
                analytics = appConfig
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow goes through the back dispatcher, so any registered back
        // callbacks run just as they do for the system back action.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun setProgressVisible(isVisible: Boolean) {
        // Any existing loading dialog is dismissed first, so repeated true calls never stack
        // dialogs and a false call only dismisses.
        loadingDialog?.dismiss()
        if (isVisible) {
            loadingDialog = MessageDialog.Builder(this)
                    .setMessage(ResourceIds.loadingMessage)
                    .build()
            loadingDialog?.show()
        }
    }

    override fun showAlbums(albumItems: List<AlbumItem2>) {
        // The header stays visible even for an empty list; only the forgot-password button depends
        // on there being albums.
        headerViewBinding.buttonForgotPassword.setVisible(albumItems.isNotEmpty())
        albumsAdapter.submitItems(albumItems)
    }

    /**
     * A null album means a new password is being set and a non-null album means one is being
     * changed, which picks the submit label. Each call inflates a fresh binding and replaces
     * accessCodeBinding.
     */
    override fun showAccessCodeDialog(album: Album2?) {
        val binding = AccessCodeDialogBinding.inflate(layoutInflater)
        accessCodeBinding = binding
        binding.apply {
            editTextAccessCode.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                // The full current text goes to the presenter on every change, not just the
                // characters that changed.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    presenter.validateCode(s.toString())
                }

                override fun afterTextChanged(s: Editable?) = Unit
            })

            // Close does not dismiss the sheet itself; it asks the presenter to refresh.
            closeButton.setOnClickListener {
                presenter.refresh()
            }

            submitButton.setOnClickListener {
                // The previous error is cleared before each submission so a stale message is not
                // left next to the new attempt.
                textInputLayout.error = null
                presenter.checkAccessCode(album, editTextAccessCode.text.toString())
            }
            submitButton.text = if (album != null) getString(ResourceIds.changePassword) else getString(ResourceIds.setPassword)
            saveButton.setOnClickListener {
                presenter.promptAccessCode()
            }
        }

        accessCodeDialog = AccessCodeDialog(binding, this).apply {
            // Focus is requested once the sheet is shown so the code field is ready for input.
            setOnShowListener {
                binding.editTextAccessCode.requestFocus()
            }
            // This runs on every dismissal, including cancel by back press or outside touch,
            // keeping the field in step with the screen.
            setOnDismissListener {
                accessCodeDialog = null
            }

            show()
        }
    }

    override fun dismissAccessCodeDialog() {
        accessCodeDialog?.dismiss()
        accessCodeDialog = null
    }

    override fun setAccessCodeEnabled(isEnabled: Boolean) {
        // Does nothing until a sheet has been shown, because the binding is still null then.
        accessCodeBinding?.submitButton?.isEnabled = isEnabled
    }

    override fun showAccessCodeError(error: Throwable) {
        // Status 400 maps to the invalid-code message and 406 to the rejected message. Any other
        // ApiException status, such as 500, and any other throwable fall back to the generic
        // access-code error.
        val message = when {
            error is ApiException && error.statusCode == 400 -> ResourceIds.accessCodeInvalidError
            error is ApiException && error.statusCode == 406 -> ResourceIds.accessCodeRejectedError
            else -> ResourceIds.accessCodeError
        }

        accessCodeBinding?.textInputLayout?.error = getString(message)
    }

    override fun setLoading(isVisible: Boolean) {
        // While loading, the progress bar is shown and the close button is hidden with
        // setVisibleOrInvisible instead of setVisible, so the user cannot close the sheet
        // mid-request.
        accessCodeBinding?.progressBar?.setVisible(isVisible)
        accessCodeBinding?.closeButton?.setVisibleOrInvisible(!isVisible)
    }

    override fun showPasswordSetMessage() {
        Toast.makeText(this, getString(ResourceIds.passwordSetMessage), Toast.LENGTH_SHORT).show()
    }

    override fun showPasswordRemovedMessage() {
        Toast.makeText(this, getString(ResourceIds.passwordRemovedMessage), Toast.LENGTH_SHORT).show()
    }

    override fun showRemoveConfirm(album: Album2, onContinue: () -> Unit) {
        // The dialog shows the album's display label; cancel only closes it, and onContinue runs
        // only from the confirm button.
        AlertDialogBuilder(this)
                .setTitle(ResourceIds.removePasswordTitle)
                .setMessage(getString(ResourceIds.removePasswordMessage, album.getDisplayLabel(this)))
                .setNegativeButton(ResourceIds.cancel, null)
                .setPositiveButton(ResourceIds.confirm) { _, _ -> onContinue() }
                .show()
    }

    override fun showContinueConfirm(onContinue: () -> Unit) {
        AlertDialogBuilder(this)
                .setTitle(ResourceIds.setPassword)
                .setMessage(ResourceIds.setPasswordConfirmMessage)
                .setNegativeButton(ResourceIds.cancel, null)
                .setPositiveButton(ResourceIds.confirm) { _, _ -> onContinue() }
                .show()
    }

    override fun showRetryError(error: Throwable, onRetry: () -> Unit) {
        // Only server errors get a dialog with a retry action; any other failure shows a short
        // toast and onRetry is never called.
        if (error is ApiException && error.isServerError) {
            AlertDialogBuilder(this)
                    .setTitle(ResourceIds.retryErrorTitle)
                    .setMessage(ResourceIds.retryErrorMessage)
                    .setNegativeButton(ResourceIds.cancel, null)
                    .setPositiveButton(ResourceIds.retry) { _, _ -> onRetry() }
                    .show()
        } else {
            Toast.makeText(this, getString(ResourceIds.requestFailedMessage), Toast.LENGTH_SHORT).show()
        }
    }

    override fun setPremiumBannerVisible(isPremium: Boolean) {
        // The argument is the premium state, so the banner is shown only when it is false.
        headerViewBinding.premiumBanner.root.setVisible(!isPremium)
    }

    /**
     * A bottom sheet that can be dismissed by back press or an outside touch, with its content set
     * through BottomSheetHelper from the given binding's root.
     */
    private class AccessCodeDialog(accessCodeBinding: AccessCodeDialogBinding,
                                   activity: PvSettingsAlbumPasswordsActivity) : BottomSheetDialog(activity) {

        init {
            setCancelable(true)
            setCanceledOnTouchOutside(true)

            BottomSheetHelper.showInBottomSheet(this, accessCodeBinding.root)
        }

    }
    
}
