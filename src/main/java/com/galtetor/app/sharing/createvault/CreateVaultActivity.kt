/*
 * Hosts a text-entry screen whose behavior comes from one of three presenters, picked from the
 * account's shared vault key and the ACTION extra: entering a name, creating a shared vault, or
 * joining one by code. Each edit of the field goes to the presenter, which toggles the submit
 * button through setEnabled. The button and the keyboard's Done or Enter key both pass the text to
 * applyText. Once a vault exists, the screen returns its id to the caller or opens the gallery on
 * it. Notification-permission presenters use three view callbacks to prompt, request the
 * permission and open system settings.
 */
package com.galtetor.app.sharing.createvault

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.annotation.RequiresApi
import com.galtetor.app.App
import com.galtetor.app.base.mvp.BasePresenterPrivateActivity
import com.galtetor.app.media.gallery.GalleryActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.rxkotlin.subscribeBy
import unnamed.AccountManager2
import unnamed.AlertDialogs
import unnamed.AnalyticsEvents
import unnamed.AppBrand
import unnamed.CreateSharedVaultPresenter
import unnamed.BaseVaultView
import unnamed.JoinSharedAlbumPresenter
import unnamed.LayoutIds
import unnamed.Logger2
import unnamed.NotificationPermissionPresenter
import unnamed.ResourceIds
import unnamed.ViewIds
import unnamed.SharedVaultPresenter
import unnamed.activityArgument
import unnamed.activityArgumentWithDefault
import unnamed.showSafely

class CreateVaultActivity : BasePresenterPrivateActivity<BaseVaultView, SharedVaultPresenter>(), BaseVaultView {
    /**
     * An empty array, the default, means the caller expects no result. In that case onVaultCreated
     * opens the gallery instead of returning ids.
     */
    private val resultIds: Array<String>? by activityArgumentWithDefault("FOR_RESULT", emptyArray())
    /**
     * The code is written into the field only when the field is empty and the presenter is not the
     * name-entry one.
     */
    private val prefillCode: String? by activityArgumentWithDefault("PREFILL_CODE", null)
    /**
     * Holds the name of a VaultAction constant. Every valueOf(actionString) in this class throws
     * IllegalArgumentException if the extra holds any other string.
     */
    private val actionString: String by activityArgument("ACTION")

    enum class VaultAction {
        CREATE, JOIN
    }

    override fun createPresenter(): SharedVaultPresenter {
        val action = VaultAction.valueOf(actionString)
        // blockingGet blocks the calling thread until the manifest is available. onResumeUnlocked
        // repeats the same blank-key check, so the tracked event matches the chosen presenter.
        val manager = App.core().manifestRepository().accountManifest().blockingGet()
        // With a blank shared vault key, the user first enters a name. That presenter relaunches
        // this screen with the same action, prefill code and media ids, and the presenter is then
        // chosen again from the account settings.
        return when {
            manager.settingsRecord.sharedVaultKey.isBlank() ->
                CreateVaultInputPresenter(action, prefillCode, resultIds)
            action == VaultAction.JOIN -> JoinSharedAlbumPresenter(this)
            else -> CreateSharedVaultPresenter(this)
        }
    }

    override fun getLayoutId(): Int = LayoutIds.activity_create_vault

    override fun onResumeUnlocked() {
        super.onResumeUnlocked()
        // Brands without shared albums skip view tracking entirely.
        if (!AppBrand.brand.hasSharedAlbums()) {
            return
        }

        val analytics = App.analytics()
        // The checks run in the same order as in createPresenter: a blank key wins over the
        // action.
        if ((App.core().manifestRepository().accountManifest().blockingGet()).settingsRecord.sharedVaultKey.isBlank()) {
            analytics.trackEventSimple(AnalyticsEvents.sharingEnterNameView)
        } else {
            when (VaultAction.valueOf(actionString)) {
                CreateVaultActivity.VaultAction.JOIN -> analytics.trackEventSimple(AnalyticsEvents.sharingJoinAlbumView)
                CreateVaultActivity.VaultAction.CREATE -> analytics.trackEventSimple(AnalyticsEvents.sharingCreateAlbumView)
            }
        }
    }

    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        requireViewById<EditText>(ViewIds.inputField).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Every text change lets the presenter re-evaluate the field's current
                    // content. Its only shown way to affect this screen's input state is the
                    // view's setEnabled.
                    presenter.onTextChanged(text)
                }
            })
            // Done, or a key event with the Enter key code, clicks the create button so the same
            // applyText path runs. The performClick result tells the framework whether the event
            // was consumed. Other actions return false so default handling continues.
            setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                    requireViewById<Button>(ViewIds.createButton).performClick()
                } else {
                    false
                }
            }
        }
        requireViewById<Button>(ViewIds.createButton).setOnClickListener {
            presenter.applyText(requireViewById<EditText>(ViewIds.inputField).text)
        }
        requireViewById<Button>(ViewIds.cancelButton).setOnClickListener { presenter.close() }
        val code = prefillCode
        // The blank check keeps text already in the field, such as text restored on recreation,
        // from being overwritten by the code.
        if (code != null && presenter !is CreateVaultInputPresenter && requireViewById<EditText>(ViewIds.inputField).text.toString().isBlank()) {
            requireViewById<EditText>(ViewIds.inputField).setText(code, TextView.BufferType.EDITABLE)
        }

        val titleString: Int
        val subtitleString: Int
        val inputString: Int
        val createString: Int
        // Labels follow the presenter's concrete type. The fallback branch is the name-entry step,
        // whose subtitle still depends on whether a create or a join follows.
        when (presenter) {
            is CreateSharedVaultPresenter -> {
                titleString = ResourceIds.sharing_create_album
                subtitleString = ResourceIds.sharing_create_album_subtitle
                inputString = ResourceIds.sharing_vault_name_hint
                createString = ResourceIds.sharing_create_button
            }
            is JoinSharedAlbumPresenter -> {
                titleString = ResourceIds.sharing_join_album
                subtitleString = ResourceIds.sharing_enter_share_code
                inputString = ResourceIds.sharing_enter_share_code_hint
                createString = ResourceIds.sharing_join_title
            }
            else -> {
                titleString = ResourceIds.sharing_enter_name
                subtitleString = if (VaultAction.valueOf(actionString) == VaultAction.CREATE) ResourceIds.sharing_enter_name_create_subtitle else ResourceIds.sharing_join_album_subtitle
                inputString = ResourceIds.sharing_enter_name_hint
                createString = ResourceIds.sharing_enter_name_button
            }
        }
        requireViewById<TextView>(ViewIds.titleView).setText(titleString)
        requireViewById<TextView>(ViewIds.subtitleView).setText(subtitleString)
        requireViewById<EditText>(ViewIds.inputField).setHint(inputString)
        requireViewById<Button>(ViewIds.createButton).setText(createString)
    }

    override fun onResume() {
        super.onResume()
        // Sends the field's current text on every resume, so the presenter also sees text that was
        // present before any edit in this session.
        presenter.onTextChanged(requireViewById<EditText>(ViewIds.inputField).text)
    }

    override fun setEnabled(enabled: Boolean) {
        requireViewById<Button>(ViewIds.createButton).isEnabled = enabled
    }

    /**
     * Builds the intent with this activity as the Context, so presenters can describe navigation
     * without holding a Context themselves.
     */
    override fun startActivity(intentOf: (android.content.Context) -> Intent) = startActivity(intentOf(this))

    override fun onVaultCreated(createdVaultId: String) {
        // resultIds is nullable, and the `!!` throws if it is null. With ids present, the caller
        // receives RESULT_OK with the new vault id and the same ids. With none, the new vault
        // opens in the gallery. The screen finishes on both paths.
        if (resultIds!!.isNotEmpty()) {
            val intent = Intent().apply {
                putExtra("RESULT_VAULT_ID", createdVaultId)
                putExtra("RESULT_MEDIA_IDS", resultIds)
            }
            setResult(RESULT_OK, intent)
        } else {
            startActivity(GalleryActivity.createIntentForMainAlbum(this, createdVaultId))
        }
        finish()
    }

    override fun showSuccess() {
        AlertDialogs.createTitleMessageDialog(this, ResourceIds.sharing_create_title, ResourceIds.sharing_create_body)
    }

    @RequiresApi
    override fun hideProgress() {
        (presenter as? NotificationPermissionPresenter)?.run {
            AlertDialog.Builder(this@CreateVaultActivity)
                    .setMessage(ResourceIds.permission_notification_request_message_for_sharing)
                    .setPositiveButton(ResourceIds.permission_notification_permission_settings) { _, _ ->
                        requestNotificationPermission()
                    }
                    .setNegativeButton(ResourceIds.cancel) { _, _ ->
                        submitPendingInput()
                    }
                    .setCancelable(false)
                    .create().showSafely()
        }
    }

    override fun showDialog() {
        AlertDialogs.createWarningDialog(this, null)
    }

    override fun navigateBack() {
        AlertDialogs.createTitleConfirmDialog(this, null)
    }

    @SuppressLint("CheckResult")
    @RequiresApi
    override fun onCancel() {
        (presenter as? NotificationPermissionPresenter)?.run {
            // requestEach emits one Permission result for POST_NOTIFICATIONS, which goes to the
            // presenter's onPermissionResult. Errors are only logged, and the subscription's
            // Disposable is not stored.
            RxPermissions(this@CreateVaultActivity).requestEach(Manifest.permission.POST_NOTIFICATIONS)
                    .subscribeBy(onError = Logger2.ErrorLogger::e, onNext = this::onPermissionResult)
        }
    }

    @RequiresApi
    override fun showLoading() {
        Logger2.ErrorLogger.log("Showing notification settings")
        // Opens the system notification settings page for this app's own package, started with
        // FLAG_ACTIVITY_NEW_TASK.
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        startActivity(intent)
    }

    companion object {
        /**
         * ACTION stores the enum's name, which the activity reads back with valueOf. FOR_RESULT
         * and PREFILL_CODE are put only when non-null, so the activity's defaults apply otherwise.
         * Example: passing two media ids stores a two-element FOR_RESULT array, so onVaultCreated
         * returns them instead of opening the gallery.
         */
        fun createIntent(context: Context,
                         action: CreateVaultActivity.VaultAction,
                         prefillCode: String? = null,
                         resultIds: Collection<String>? = null): Intent {
            return Intent(context, CreateVaultActivity::class.java).apply {
                putExtra("ACTION", action.name)
                resultIds?.let {
                    putExtra("FOR_RESULT", it.toTypedArray())
                }
                if (prefillCode != null) {
                    putExtra("PREFILL_CODE", prefillCode)
                }
            }

        }
    }
}
