/*
 * Lets the user remove album locks either by entering an access code or by requesting an unlock
 * through their account. Input from the code field and the two buttons goes to an
 * UnlockAlbumPresenter, which answers through the AlbumActionsView2 callbacks below by toggling
 * progress bars, field errors, snackbars and which controls are enabled. The presenter is created
 * at the end of onCreate, after the listeners are attached.
 */
package com.galtetor.app.settings.albumlock

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.galtetor.app.settings.premiumfeature.PremiumFeatureSettingsActivity
import unnamed.AlbumActionsView2
import unnamed.ColorRes2
import unnamed.LayoutIds
import unnamed.ResourceIds
import unnamed.UnlockAlbumPresenter
import unnamed.accessCode
import unnamed.accessCodeTextLayout
import unnamed.featureEnableContainer
import unnamed.sendAccessCode
import unnamed.sendProgressBar
import unnamed.stepOne
import unnamed.toolbar
import unnamed.unlockAllAlbums
import unnamed.verifyProgressBar

class AlbumLockSettingsActivity : PremiumFeatureSettingsActivity(), AlbumActionsView2 {

    companion object {
        @JvmField val launcher = IntentFactory()
    }

    /**
     * Set in onCreate; the input handlers dereference it with !!, so none of them may run before
     * onCreate has assigned it.
     */
    var presenter: UnlockAlbumPresenter? = null

    override val contentLayoutRes: Int
        get() = LayoutIds.activity_unlock_album_settings

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setupListeners()
        toolbar.setTitle(ResourceIds.unlock_albums)
        setupToolbar(toolbar)
        setTitleText(ResourceIds.remove_the_lock_on_your_albums)
        featureEnableContainer.visibility = View.GONE
        presenter = UnlockAlbumPresenter(this)
    }

    private fun setupListeners() {
        // The send button starts the account-based unlock, while the unlock-all button submits the
        // typed code.
        sendAccessCode.setOnClickListener { onUnlockClick(it) }
        unlockAllAlbums.setOnClickListener { onResetClick(it) }

        accessCode.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Called on every edit, so the presenter sees each intermediate value of the field,
            // not just the final text.
            override fun onTextChanged(password: CharSequence, start: Int, before: Int, count: Int) {
                onPasswordChanged(password)
            }
        })
    }

    private fun onUnlockClick(view: View) {
        onResetRequest()
    }

    private fun onResetClick(view: View) {
        submitTrimmedPassword()
    }

    fun onPasswordChanged(password: CharSequence) {
        presenter!!.onCodeTextChanged(password)
    }

    fun onResetRequest() {
        presenter!!.unlockWithAccount()
    }

    /**
     * Walks startIdx forward until the first character above ' ', then sets startFound and walks
     * endIdx back the same way. For "  ab \n" startIdx stops at 2 on 'a', endIdx moves from 5 to 3
     * on 'b', and "ab" is sent; an empty or all-blank field leaves startIdx past endIdx and sends
     * an empty string.
     */
    fun submitTrimmedPassword() {
        var value = accessCode.text.toString()
        var startIdx = 0
        var endIdx = value.length - 1
        var startFound = false

        // Strips characters up to and including ' ' from both ends
        while (startIdx <= endIdx) {
            val index = if (startFound) endIdx else startIdx
            val match = value[index].toInt() <= ' '.toInt()

            if (!startFound) {
                if (!match) {
                    startFound = true
                } else {
                    startIdx++
                }
            } else {
                if (!match) {
                    break
                }
                endIdx--
            }
        }

        // endIdx is inclusive, hence the + 1 for the exclusive end of subSequence.
        presenter!!.unlockWithCode(value.subSequence(startIdx, endIdx + 1).toString())
    }

    override fun showPrimaryEmail(primaryEmail: String) {
        stepOne.text = getString(ResourceIds.one_click_unlock, primaryEmail)
    }

    override fun showLoading() {
        sendProgressBar.visibility = View.VISIBLE
    }

    override fun showSuccess() {
        verifyProgressBar.visibility = View.VISIBLE
    }

    /**
     * Both paths hide the verify spinner that showSuccess made visible; failure puts the message
     * under the code field, otherwise a green snackbar stays until dismissed.
     */
    override fun showRemoveError(failure: Boolean, @StringRes errorMessage: Int) {
        if (failure) {
            verifyProgressBar.visibility = View.GONE
            accessCodeTextLayout.error = getString(errorMessage)
        } else {
            verifyProgressBar.visibility = View.GONE

            val sb = Snackbar.make(findViewById<View>(android.R.id.content)!!, ResourceIds.unlock_albums_error, Snackbar.LENGTH_INDEFINITE)
            val bg = sb.view
            bg.setBackgroundColor(ContextCompat.getColor(this, ColorRes2.material_green))
            sb.show()
        }
    }

    /**
     * The send spinner from showLoading is hidden first; failure shows the given message on red,
     * otherwise the fixed email-sent message on green.
     */
    override fun showShareError(failure: Boolean, @StringRes errorMessage: Int) {
        sendProgressBar.visibility = View.GONE

        if (failure) {
            val sb = Snackbar.make(findViewById<View>(android.R.id.content)!!, errorMessage, Snackbar.LENGTH_LONG)
            val bg = sb.view
            bg.setBackgroundColor(ContextCompat.getColor(this, ColorRes2.material_red_text))
            sb.show()
        } else {
            val message = ResourceIds.remove_share_email_sent

            val sb = Snackbar.make(findViewById<View>(android.R.id.content)!!, message, Snackbar.LENGTH_LONG)
            val bg = sb.view
            bg.setBackgroundColor(ContextCompat.getColor(this, ColorRes2.material_green))
            sb.show()
        }
    }

    /**
     * Remove enables the code field, share enables the unlock-all button and delete enables the
     * send button.
     */
    override fun setRemoveEnabled(status: Boolean) {
        accessCode.isEnabled = status
    }

    override fun setShareEnabled(status: Boolean) {
        unlockAllAlbums.isEnabled = status
    }

    override fun setDeleteEnabled(status: Boolean) {
        sendAccessCode.isEnabled = status
    }

    /**
     * The safe call skips logging if the presenter has not been created yet.
     */
    override fun onResumeUnlocked() {
        super.onResumeUnlocked()
        presenter?.logHelpClick()
    }

    class IntentFactory {
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, AlbumLockSettingsActivity::class.java)
            // If this screen is already in the task, the activities above it are cleared so it
            // comes back to the top instead of being stacked again.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
}
