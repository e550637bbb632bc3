/*
 * Shows the user's recorded break-in attempts as a list, with each entry's capture time, the PIN
 * or pattern that was typed and a photo, and lets the user open, delete or clear them. The
 * presenter from createPresenter drives the screen through setAttempts, addAttempt and
 * hasPendingAttempt. Taps on rows, dialogs and the menu are passed back to it as showAttempt,
 * deleteAttempt, clearAttempts and refreshAttempts. In this class, the alerts flag in attemptStore
 * is written only after a permission request made inside the premium upgrade launcher.
 */
package com.galtetor.app.rewrite.settings.breakinalerts

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.galtetor.app.settings.breakinalerts.EnteredPatternView
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.rxkotlin.subscribeBy

import unnamed.AlertDialogHelper
import unnamed.BreakInAlertPreferences
import unnamed.BreakInAlertsPresenter
import unnamed.BreakinAttempt
import unnamed.BreakinAttemptsView
import com.galtetor.app.settings.BasePresenterPremiumFeatureSettingsActivity
import unnamed.ContextCompat2
import unnamed.DialogUtils
import unnamed.EntryAdapter
import unnamed.PremiumFeature2
import unnamed.UpgradeDialogLauncher
import unnamed.ImageLoader
import unnamed.PermissionHelper
import unnamed.hide
import unnamed.show

class RewriteBreakinSettingsActivity : BasePresenterPremiumFeatureSettingsActivity<BreakinAttemptsView, BreakInAlertsPresenter>(),
    BreakinAttemptsView {
    companion object {
        fun newIntent(context: Context): Intent =
            Intent(context, RewriteBreakinSettingsActivity::class.java)
    }

    /**
     * Built on first access rather than during construction, so it is created with the activity
     * instance that is already running.
     */
    private val attemptStore: BreakInAlertPreferences by lazy { BreakInAlertPreferences(this) }
    private val permissionsHelper: PermissionHelper = PermissionHelper()
    /**
     * Set in onCreate from a color resource and used as the placeholder, error and no-photo image
     * for rows, so reading it before onCreate throws.
     */
    private lateinit var blankImage: ColorDrawable
    private val adapter: EntryAdapter<BreakinAttempt> = EntryAdapter()

    override fun createPresenter(): BreakInAlertsPresenter =
        BreakInAlertsPresenter(App.accountStore.accountManifests.manifest(), App.session.cacheManager)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any row is bound, because the row binder below reads blankImage.
        blankImage = ColorDrawable(ContextCompat2.getColorCompat(this, R.color.black12))

        setDescription(R.string.breakin_alerts_description)
        val headerView = findViewById<Toolbar>(R.id.toolbar)!!
        headerView.setTitle(R.string.breakin_alerts)
        with(headerView) {
            inflateMenu(R.menu.laz_breakin_alerts_settings_menu)
            // Only clear_all is consumed; returning false for any other item leaves it to default
            // menu handling.
            setOnMenuItemClickListener { item ->
                return@setOnMenuItemClickListener when {
                    item.itemId == R.id.clear_all -> {
                        showClearAllConfirmation()
                        true
                    }
                    else -> false
                }
            }
        }
        setupToolbar(headerView)

        with(adapter) {
            register(
                BreakinAttempt::class.java,
                R.layout.breakin_attempt_item,
                1,
                12,
                0,
                null
            ) { item: Any, v: View, _: Int ->
                val attempt = item as BreakinAttempt
                val timeString = DateUtils.getRelativeTimeSpanString(attempt.timeCaptured)
                v.findViewById<TextView>(R.id.timestamp)!!.text = timeString

                // There are three cases. A PIN lock with a value shows it as text, and any other
                // non-null value is drawn as a pattern. With no value, both views are hidden.
                // Every branch sets both visibilities because recycled rows keep whatever state
                // the previous binding left.
                if (attempt.attemptedPin != null && attempt.isPinLockType) {
                    v.findViewById<TextView>(R.id.typed_password)!!.text = attempt.attemptedPin
                    v.findViewById<TextView>(R.id.typed_password)!!.visibility = View.VISIBLE
                    v.findViewById<EnteredPatternView>(R.id.typed_pattern)!!.visibility = View.GONE
                } else if (attempt.attemptedPin != null) {
                    v.findViewById<EnteredPatternView>(R.id.typed_pattern)!!.setPattern(attempt.attemptedPin)
                    v.findViewById<TextView>(R.id.typed_password)!!.visibility = View.GONE
                    v.findViewById<EnteredPatternView>(R.id.typed_pattern)!!.visibility = View.VISIBLE
                } else {
                    v.findViewById<TextView>(R.id.typed_password)!!.visibility = View.GONE
                    v.findViewById<EnteredPatternView>(R.id.typed_pattern)!!.visibility = View.GONE
                }

                val file = attempt.photoFile
                if (file != null) {
                    // The placeholder and error image are both blankImage, so a recycled row never
                    // shows the previous attempt's photo while loading or after a failed load.
                    ImageLoader.with(v.findViewById<ImageView>(R.id.image)!!)
                        .load(file)
                        .centerCrop()
                        .placeholder(blankImage)
                        .error(blankImage)
                        .into(v.findViewById<ImageView>(R.id.image)!!)
                } else {
                    v.findViewById<ImageView>(R.id.image)!!.setImageDrawable(blankImage)
                }

                // Reassigned on each bind so the click opens the attempt now in this row and not
                // one from an earlier binding.
                v.setOnClickListener {
                    presenter.showAttempt(attempt)
                }
            }
        }

        findViewById<RecyclerView>(R.id.breakin_alert_list)!!.apply {
            layoutManager = LinearLayoutManager(this@RewriteBreakinSettingsActivity, RecyclerView.VERTICAL, false)
            setHasFixedSize(true)
            isFocusable = false
            adapter = this@RewriteBreakinSettingsActivity.adapter
        }

        findViewById<Button>(R.id.breakin_alert_permissions_enable)!!.setOnClickListener {
            onPermissionButtonClick(it)
        }
    }

    private fun onPermissionButtonClick(view: View) {
        requestPermissionsIfNeeded()
    }

    private fun onPhotoDialogCloseClick(dialog: AppCompatDialog, view: View) {
        DialogUtils.dismissSafely(dialog)
    }

    private fun onDeleteAttemptClick(attempt: BreakinAttempt, dialog: AppCompatDialog, v: View) {
        presenter.deleteAttempt(attempt)
        DialogUtils.dismissSafely(dialog)
    }

    private fun onClearAllConfirmClick(dialog: AlertDialog, view: View) {
        presenter.clearAttempts()
        DialogUtils.dismissSafely(dialog)
    }

    override fun getSettingsLayout(): Int = R.layout.settings_breakin_alerts_stub

    @SuppressLint("CheckResult")
    private fun requestPermissionsIfNeeded() {
        // Captures whether alerts were effectively on before the request. A grant then writes its
        // negation. Example: alerts off gives needRead false, and a grant sets the flag to true.
        // Alerts on with permissions held gives true, and a grant turns them off.
        val needRead = hasPendingAttempt()
        UpgradeDialogLauncher.launchUpgrade(this, PremiumFeature2.BREAKIN_ALERTS) {
            // requestEach emits once per permission, so the grant branch or the settings branch
            // can run several times for a single request.
            RxPermissions(this)
                .requestEach(*permissionsHelper.requiredPermissions())
                .subscribeBy(onNext = {
                    if (it.granted) {
                        // Flip the alerts setting relative to its state before the request
                        attemptStore.isBreakInAlertEnabled = !needRead
                        presenter.refreshAttempts()
                    } else {
                        permissionsHelper.openAppSettings(this)
                    }
                })
        }
    }

    override fun hasPendingAttempt(): Boolean {
        // True only when the stored flag is on and every required permission is currently held.
        return attemptStore.isBreakInAlertEnabled && ContextCompat2.hasPermissions(this, *permissionsHelper.requiredPermissions())
    }

    override fun setAttempts(attempts: List<BreakinAttempt>) {
        if (attempts.isNotEmpty()) {
            // Safe calls leave the icon unchanged if the toolbar, menu, item or icon is missing.
            // 255 is full opacity.
            findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.clear_all)?.icon?.alpha = 255
            adapter.setItems(attempts)
            findViewById<TextView>(R.id.placeholder)!!.hide()
        } else {
            // Dims the icon to 30 percent: 30 * 255 / 100 = 7650 / 100 = 76 under integer
            // division.
            findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.clear_all)?.icon?.alpha = 30 * 255 / 100
            adapter.setItems(emptyList())
            findViewById<TextView>(R.id.placeholder)!!.show()
        }
    }

    /**
     * Opens a full-screen dialog showing this attempt's photo. When the photo file is null or no
     * longer on disk, it shows a toast and opens no dialog.
     */
    override fun addAttempt(attempt: BreakinAttempt) {
        val file = attempt.photoFile
        // Not sure why it would be null here
        if (file == null || !file.exists()) {
            Toast.makeText(this, R.string.breakin_no_image, Toast.LENGTH_SHORT).show()
            return
        }
        // Uses the activity's own theme, so the dialog matches the screen.
        var dialog = AppCompatDialog(this, themeResId)
        val view = LayoutInflater.from(this).inflate(R.layout.breakin_photo_dialog, null)
        dialog.setContentView(view)

        // Tapping the photo only dismisses the dialog. The delete button below asks the presenter
        // to delete the attempt and then dismisses.
        view.findViewById<ImageView>(R.id.breakin_full_image)!!.setOnClickListener { it ->
            onPhotoDialogCloseClick(dialog, it)
        }

        view.findViewById<ImageButton>(R.id.breakin_full_image_delete)!!.setOnClickListener {
            onDeleteAttemptClick(attempt, dialog, it)
        }

        ImageLoader.with(view.findViewById<ImageView>(R.id.breakin_full_image)!!)
            .load(file)
            .centerCrop()
            .into(view.findViewById<ImageView>(R.id.breakin_full_image)!!)

        // Relative text is computed once when the dialog opens and is not updated while it stays
        // open.
        val date = DateUtils.getRelativeTimeSpanString(attempt.timeCaptured)
        view.findViewById<TextView>(R.id.breakin_date)!!.text = date

        // Dims the list behind the photo.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        DialogUtils.showSafely(dialog)
    }

    fun showClearAllConfirmation() {
        // When the helper returns no dialog, nothing more is done.
        val dialog = AlertDialogHelper.showConfirmDialog(this, getString(R.string.breakin_confirm_dialog_clear_all)) ?: return
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.action_breakin_delete_all)
        // Replaces the positive button's default handling, so onClearAllConfirmClick must dismiss
        // the dialog itself after asking the presenter to clear.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            onClearAllConfirmClick(dialog, it)
        }
    }
}
