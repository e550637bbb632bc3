/*
 * Lists recorded break-in attempts and lets the user switch the alert feature on or off. The
 * presenter delivers attempts through setAttempts, which fills an EntryAdapter whose rows show
 * relative time, the entered PIN or pattern and a thumbnail; selecting a row asks the presenter to
 * show it, and the presenter answers through addAttempt with a full-size dialog that can delete
 * that attempt. The enabled flag lives in BreakInAlertPreferences and is toggled here only after
 * the premium upgrade check and a permission request. Deleting everything goes through
 * ConfirmDeleteAllDialogFragment, which calls back into reloadAttempts.
 */
package com.galtetor.app.settings.breakinalerts

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import com.galtetor.app.settings.BasePresenterPremiumFeatureSettingsActivity
import io.reactivex.rxkotlin.subscribeBy
import unnamed.BreakInAlertPreferences
import unnamed.BreakInAlertsPresenter
import unnamed.BreakinAttempt
import unnamed.BreakinAttemptsView
import unnamed.ColorRes2
import unnamed.EntryAdapter
import unnamed.LayoutIds
import unnamed.MenuIds
import unnamed.PermissionHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import unnamed.PremiumFeature2
import unnamed.ResourceIds
import unnamed.ImageLoader
import unnamed.UpgradeDialogLauncher
import unnamed.ViewIds
import unnamed.dismissSafely
import unnamed.featureButton
import unnamed.findDeleteButton
import unnamed.pattern
import unnamed.password
import unnamed.findPhotoView
import unnamed.time_ago
import unnamed.findTimeText
import unnamed.ContextColors
import unnamed.hasPermissions
import unnamed.placeholder
import unnamed.recyclerView
import unnamed.showSafely
import unnamed.toolbar

class BreakinAlertsSettingsActivity : BasePresenterPremiumFeatureSettingsActivity<BreakinAttemptsView, BreakInAlertsPresenter>(),
        BreakinAttemptsView {
    companion object {
        @JvmField val launcher = IntentFactory()
    }

    /**
     * Filled in onCreate with the gray placeholder color and shown in rows whose attempt has no
     * photo file.
     */
    lateinit var blankImage: ColorDrawable
    /**
     * Lazy, so the preferences object is built on first use with this activity as its context.
     */
    val attemptStore: BreakInAlertPreferences by lazy { BreakInAlertPreferences(this) }
    val permissions = PermissionHelper()
    val adapter = EntryAdapter<BreakinAttempt>()

    override fun getSettingsLayout() = LayoutIds.activity_breakin_settings

    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        blankImage = ColorDrawable(ContextColors.getColor(this, ColorRes2.gray_300))
        setDescription(ResourceIds.break_in_alert_description)
        toolbar.apply {
            setTitle(ResourceIds.break_ins)
            inflateMenu(MenuIds.menu_breakin_alerts)
            setOnMenuItemClickListener { onMenuItemSelected(it) }
        }

        setupToolbar(toolbar)
        adapter.register<BreakinAttempt>(LayoutIds.item_breakin, { attempt, v, i ->
            val time = DateUtils.getRelativeTimeSpanString(attempt.timeCaptured)
            v.time_ago.text = time

            attempt.attemptedPin?.let {
                // A pin whose first character code is 48 ('0') or above is shown as text; a lower
                // code sends the string to the pattern view instead, and a null pin hides both.
                if (it[0].toInt() >= 48) {
                    v.password.text = it
                    v.password.visibility = View.VISIBLE
                    v.pattern.visibility = View.GONE
                } else {
                    v.pattern.setPattern(it)
                    v.password.visibility = View.GONE
                    v.pattern.visibility = View.VISIBLE
                }
            } ?: run {
                v.password.visibility = View.GONE
                v.pattern.visibility = View.GONE
            }

            val photo = attempt.photoFile
            if (photo != null) {
                ImageLoader.with(v).load(photo).into(v.findViewById<ImageView>(ViewIds.thumbnail)!!)
            } else {
                v.findViewById<ImageView>(ViewIds.thumbnail)!!.setImageDrawable(blankImage)
            }

            // Row clicks and the adapter's item click listener both route to
            // presenter.showAttempt.
            v.setOnClickListener { presenter.showAttempt(attempt) }
        })

        adapter.setItemClickListener { onAttemptSelected(it) }
        val rv = recyclerView
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv.setHasFixedSize(true)
        rv.isFocusable = false
        rv.adapter = adapter
        featureButton.setOnClickListener { onEnableButtonClick(it) }
    }

    private fun onAttemptSelected(attempt: BreakinAttempt) {
        presenter.showAttempt(attempt)
    }

    private fun onEnableButtonClick(view: View) {
        checkPermissionsAndRequest()
    }

    private fun onMenuItemSelected(item: MenuItem): Boolean {
        // Returns true only for the delete-all item, marking the event handled; it opens a
        // confirmation rather than deleting at once.
        if (item.itemId == ViewIds.deleteAll) {
            ConfirmDeleteAllDialogFragment.factory.newInstance().show(fragmentManager, "ConfirmDeleteAllDialogFragment")
            return true
        }

        return false
    }

    /**
     * Alerts count as on only when the stored flag is set and hasPermissions passes for the
     * helper's required permissions.
     */
    override fun hasPendingAttempt(): Boolean {
        return attemptStore.isBreakInAlertEnabled && hasPermissions(*permissions.requiredPermissions())
    }

    override fun createPresenter(): BreakInAlertsPresenter {
        return BreakInAlertsPresenter(App.accountStore.accountManifests.manifest(), App.session.cacheManager)
    }

    @SuppressLint("InflateParams")
    override fun addAttempt(attempt: BreakinAttempt) {
        val image = attempt.photoFile

        if (image == null) {
            Toast.makeText(this, ResourceIds.photo_not_found, Toast.LENGTH_SHORT).show()
            return
        }

        val time = DateUtils.getRelativeTimeSpanString(attempt.timeCaptured)
        // Uses the activity's own theme for the dialog.
        val dialog = AppCompatDialog(this, themeResId)
        val view = LayoutInflater.from(this).inflate(LayoutIds.dialog_thumbnail, null)
        view.findPhotoView().setOnClickListener { dialog.dismissSafely() }
        view.findDeleteButton().setOnClickListener {
            presenter.deleteAttempt(attempt)
            dialog.dismissSafely()
        }

        ImageLoader.with(view).load(image).into(view.findPhotoView())

        val window = dialog.window
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }

        dialog.setContentView(view)
        dialog.showSafely()

        view.findTimeText().text = time
    }

    override fun setAttempts(attempts: List<BreakinAttempt>) {
        val empty = attempts.isEmpty()
        // The delete-all icon is fully opaque at 0xFF when attempts exist and drops to 0x4C, about
        // 30% alpha, when the list is empty; the placeholder shows only in the empty case.
        toolbar.menu?.findItem(ViewIds.deleteAll)?.icon?.alpha = if (!empty) 0xFF else 0x4C
        placeholder.visibility = if (!empty) View.GONE else View.VISIBLE

        if (!empty) {
            adapter.setItems(attempts)
        } else {
            adapter.setItems(listOf())
        }
    }

    @SuppressLint("CheckResult")
    fun checkPermissionsAndRequest() {
        // Captured before the upgrade flow on purpose: requestEach emits once per permission, so
        // every granted emission writes the same !currentlyEnabled value instead of flipping the
        // flag back and forth, while any denied emission opens the app settings.
        val currentlyEnabled = hasPendingAttempt()
        UpgradeDialogLauncher.launchUpgrade(this, PremiumFeature2.BREAKIN_ALERTS) {
            val observer = RxPermissions(this).requestEach(*permissions.requiredPermissions())
            observer.subscribeBy(onNext = { result ->
                if (result.granted) {
                    attemptStore.isBreakInAlertEnabled = !currentlyEnabled
                    presenter.refreshAttempts()
                } else {
                    permissions.openAppSettings(this)
                }
            })
        }
    }

    /**
     * Called from the delete-all confirmation; the presenter clears the stored attempts.
     */
    fun reloadAttempts() {
        presenter.clearAttempts()
    }

    override fun onResumeUnlocked() {
        super.onResumeUnlocked()
        // Re-reads the attempts each time the screen resumes after unlocking.
        presenter.refreshAttempts()
    }

    class IntentFactory {
        fun newIntent(context: Context): Intent {
            return Intent(context, BreakinAlertsSettingsActivity::class.java)
        }
    }
}
