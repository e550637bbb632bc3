/*
 * Drives a three-page downgrade flow as the passive view of a presenter. The presenter is built
 * from app-wide repositories and a policy picked from the current plan; clicks are forwarded to
 * it, and it calls back into the show and set methods to change the screen. One action button
 * serves every page, so each page method rebinds its text, color and click handler. The pages are
 * sibling scroll views in one container: forward moves slide the next page in from the right as
 * the current one slides out left, while showPage switches without animation.
 */
package com.galtetor.app.rewrite.settings.downgrade

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.getkeepsafe.morpheus.R
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.galtetor.app.App
import com.galtetor.core.utilities.FileUtils

import java.text.NumberFormat
import java.util.Locale

import unnamed.Calculating
import unnamed.Disabling
import unnamed.DowngradeInteractor
import unnamed.DowngradePolicies
import unnamed.DowngradePresenter
import unnamed.DowngradeStatus
import unnamed.DowngradeView
import unnamed.Finished
import unnamed.MvpActivity
import unnamed.PausedNetwork
import unnamed.PausedWifi
import unnamed.Plan
import unnamed.applyTextColor
import unnamed.hide
import unnamed.inflate
import unnamed.invisible
import unnamed.isVisible
import unnamed.setVisible
import unnamed.show

class DowngradeActivity : MvpActivity<DowngradeView, DowngradePresenter>(), DowngradeView {
    /**
     * Read only on first access, normally inside createPresenter. A launch without the extra fails
     * there with IllegalStateException rather than at intent creation.
     */
    private val sourceLazy = lazy { intent.getStringExtra("KEY_SOURCE") 
        ?: throw IllegalStateException("Downgrade source not set") }
    /**
     * Read from the token store's provider at first access and then kept for the activity's
     * lifetime, so a plan change while the screen is open is not seen.
     */
    private val planLazy = lazy { 
        App.services().tokenStore().provider().value().plans().currentPlan() 
    }
    
    val source by sourceLazy
    val plan by planLazy

    companion object {
        /**
         * Writes the same "KEY_SOURCE" key that sourceLazy reads, so launching through this method
         * satisfies that check.
         */
        fun newIntent(context: Context, source: String): Intent {
            return Intent(context, DowngradeActivity::class.java).apply {
                putExtra("KEY_SOURCE", source)
            }
        }
    }

    /**
     * Supplies the layout resource to the base class in place of a direct setContentView call.
     */
    override val layoutId: Int get() = R.layout.activity_downgrade

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pages 2 and 3 start hidden so only page 1 shows; the show methods later use their
        // visibility to decide whether to run the slide animation.
        findViewById<ScrollView>(R.id.downgrade_page_2).hide()
        findViewById<ScrollView>(R.id.downgrade_page_3).hide()
        findViewById<Button>(R.id.downgrade_back_button).setOnClickListener(::onBackClicked)
    }

    /**
     * Pulls every collaborator from the App singleton. Reading source and plan here triggers both
     * lazy initializers.
     */
    override fun createPresenter(): DowngradePresenter {
        val component = App
        return DowngradePresenter(
            component.modules().planRepository(),
            component.modules().planStore(),
            component.services().tokenStore(),
            when (plan) {
                // Paid tiers get the paid policy. FREE_PREMIUM and every other plan, including any
                // added later, fall through to the free policy.
                Plan.PRO, Plan.FREE_PRO, Plan.PREMIUM,
                Plan.PREMIUM_UNLIMITED, Plan.SHARED_PREMIUM -> DowngradePolicies.paid()
                Plan.FREE_PREMIUM -> DowngradePolicies.free()
                else -> DowngradePolicies.free()
            },
            DowngradeInteractor(
                source,
                component.clock(),
                component.modules().planRepository(),
                component.modules().storageRepository()
            ),
            component.modules().deviceRepository(),
            component.services().settingsRepository(),
            component.services().navigator()
        )
    }

    /**
     * Overrides system back without calling super, so the presenter alone decides whether back
     * means a previous page or finishing.
     */
    override fun onBackPressed() {
        presenter.onBack()
    }

    /**
     * The unused View parameter lets this be passed as a method reference to setOnClickListener;
     * the same holds for the other click handlers.
     */
    private fun onContinueClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        presenter.onContinue()
    }

    private fun onDisableClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        presenter.onDisable()
    }

    private fun onBackClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        presenter.onBack()
    }

    /**
     * Does the same as onDowngradeClicked; the two stay separate because different pages bind
     * them.
     */
    private fun onConfirmDowngradeClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        presenter.onDowngrade()
    }

    private fun onDowngradeClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        presenter.onDowngrade()
    }

    override fun setActionEnabled(enabled: Boolean) {
        findViewById<Button>(R.id.downgrade_action_button).isEnabled = enabled
    }

    /**
     * Swaps the shared action button for a spinner in the same spot, so the button cannot be
     * pressed again while work runs.
     */
    override fun setProgressVisible(visible: Boolean) {
        if (visible) {
            findViewById<Button>(R.id.downgrade_action_button).invisible()
            findViewById<ProgressBar>(R.id.downgrade_action_progress).show()
        } else {
            findViewById<Button>(R.id.downgrade_action_button).show()
            findViewById<ProgressBar>(R.id.downgrade_action_progress).invisible()
        }
    }

    /**
     * Fills page 1 for a continue step. It differs from showDowngradePage only in the button
     * label, color and handler, and in hiding the change label and description.
     */
    override fun showContinuePage(itemCount: Int, retainedTierDeviceCount: Int) {
        findViewById<Button>(R.id.downgrade_action_button).text = getString(R.string.continue_msg)
        findViewById<Button>(R.id.downgrade_action_button).applyTextColor(R.color.rewrite_button_text_color, this)
        findViewById<Button>(R.id.downgrade_action_button).setOnClickListener(::onContinueClicked)

        findViewById<TextView>(R.id.downgrade_page_1_change_label).hide()
        findViewById<TextView>(R.id.downgrade_page_1_change_description).hide()

        // The old limit uses US grouping, so 12345 shows as "12,345". It is struck through, and
        // ORing the flag keeps repeated calls harmless.
        findViewById<TextView>(R.id.downgrade_page_1_limit_old).also { tv ->
            tv.text = NumberFormat.getNumberInstance(Locale.US).format(itemCount)
            tv.paintFlags = tv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        // The new limit is not grouped, so 1500 shows as "1500" next to the grouped old value.
        findViewById<TextView>(R.id.downgrade_page_1_limit_new).text = retainedTierDeviceCount.toString()
        findViewById<TextView>(R.id.downgrade_page_1_warning).text = getString(R.string.downgrade_warning_message, retainedTierDeviceCount)
    }

    /**
     * Rebinds the button to disable and slides to page 2. If page 2 already shows, only the button
     * changes, so repeated calls do not restart the animation.
     */
    override fun showDisableConfirm() {
        findViewById<Button>(R.id.downgrade_action_button).text = getString(R.string.downgrade_disable)
        findViewById<Button>(R.id.downgrade_action_button).applyTextColor(R.color.rewrite_button_text_color, this)
        findViewById<Button>(R.id.downgrade_action_button).setOnClickListener(::onDisableClicked)

        if (!findViewById<ScrollView>(R.id.downgrade_page_2).isVisible()) {
            // Places page 2 exactly one container width to the right, just off screen. With a 1080
            // px container it starts at 1080 and animates to 0 while page 1 moves from 0 to -1080.
            findViewById<ScrollView>(R.id.downgrade_page_2).translationX = findViewById<ConstraintLayout>(R.id.downgrade_container).width.toFloat()
            findViewById<ScrollView>(R.id.downgrade_page_2).show()
            findViewById<ScrollView>(R.id.downgrade_page_1)
                .animate()
                .translationX(-findViewById<ConstraintLayout>(R.id.downgrade_container).width.toFloat())
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    // Page 1 is hidden only after it has slid fully out, so both pages stay drawn
                    // during the transition.
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<ScrollView>(R.id.downgrade_page_1).hide()
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                .start()

            findViewById<ScrollView>(R.id.downgrade_page_2).animate().translationX(0f).start()
        }
    }

    /**
     * Same slide as showDisableConfirm, one page further: page 3 comes in while page 2 leaves. The
     * button turns red and confirms the downgrade.
     */
    override fun showConfirmPage() {
        findViewById<Button>(R.id.downgrade_action_button).text = getString(R.string.downgrade_downgrade)
        findViewById<Button>(R.id.downgrade_action_button).applyTextColor(R.color.rewrite_button_text_color_red, this)
        findViewById<Button>(R.id.downgrade_action_button).setOnClickListener(::onConfirmDowngradeClicked)

        // Skips the animation when page 3 already shows, so the presenter can call this again just
        // to rebind the button.
        if (!findViewById<ScrollView>(R.id.downgrade_page_3).isVisible()) {
            findViewById<ScrollView>(R.id.downgrade_page_3).translationX = findViewById<ConstraintLayout>(R.id.downgrade_container).width.toFloat()
            findViewById<ScrollView>(R.id.downgrade_page_3).show()
            findViewById<ScrollView>(R.id.downgrade_page_2)
                .animate()
                .translationX(-findViewById<ConstraintLayout>(R.id.downgrade_container).width.toFloat())
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        findViewById<ScrollView>(R.id.downgrade_page_2).hide()
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationStart(animation: Animator) {}
                })
                .start()

            findViewById<ScrollView>(R.id.downgrade_page_3).animate().translationX(0f).start()
        }
    }

    /**
     * Page 1 variant for a direct downgrade: a red button bound to onDowngradeClicked, with the
     * change label and description made visible.
     */
    override fun showDowngradePage(itemCount: Int, retainedTierDeviceCount: Int) {
        findViewById<Button>(R.id.downgrade_action_button).text = getString(R.string.downgrade_downgrade)
        findViewById<Button>(R.id.downgrade_action_button).applyTextColor(R.color.rewrite_button_text_color_red, this)
        findViewById<Button>(R.id.downgrade_action_button).setOnClickListener(::onDowngradeClicked)

        findViewById<TextView>(R.id.downgrade_page_1_change_label).show()
        findViewById<TextView>(R.id.downgrade_page_1_change_description).show()

        findViewById<TextView>(R.id.downgrade_page_1_limit_old).also { tv ->
            tv.text = NumberFormat.getNumberInstance(Locale.US).format(itemCount)
            tv.paintFlags = tv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        findViewById<TextView>(R.id.downgrade_page_1_limit_new).text = retainedTierDeviceCount.toString()
        findViewById<TextView>(R.id.downgrade_page_1_warning).text = getString(R.string.downgrade_warning_message, retainedTierDeviceCount)
    }

    /**
     * Rebuilds the list from scratch each call, so earlier rows never pile up. An empty set hides
     * both the container and its label.
     */
    override fun showDevices(devices: Set<String>) {
        findViewById<LinearLayout>(R.id.downgrade_page_1_devices_container).removeAllViews()
        findViewById<LinearLayout>(R.id.downgrade_page_1_devices_container).setVisible(devices.isNotEmpty())
        findViewById<TextView>(R.id.downgrade_page_1_devices_label).setVisible(devices.isNotEmpty())

        for (device in devices) {
            // Inflated with attachToRoot false so the container's layout params apply; the row is
            // then added explicitly below.
            val layout = findViewById<LinearLayout>(R.id.downgrade_page_1_devices_container).inflate(R.layout.view_downgrade_device, findViewById<LinearLayout>(R.id.downgrade_page_1_devices_container), false)
            layout.findViewById<TextView>(R.id.downgrade_device_name).text = device
            findViewById<LinearLayout>(R.id.downgrade_page_1_devices_container).addView(layout)
        }
    }

    /**
     * Both numbers go straight into the format string, for example index 2 and total 3.
     */
    override fun showStep(index: Int, total: Int) {
        findViewById<TextView>(R.id.downgrade_step).text = getString(R.string.downgrade_step, index, total)
    }

    /**
     * The when is a statement, so a status type with no branch leaves page 3 unchanged.
     */
    override fun showStatus(status: DowngradeStatus) {
        when (status) {
            is Calculating -> {
                // Calculating shows the second progress indicator instead of the counted one,
                // since no total is known yet.
                findViewById<TextView>(R.id.downgrade_page_3_title).text = getString(R.string.downgrade_disabling_title)
                findViewById<TextView>(R.id.downgrade_page_3_subtitle).show()
                findViewById<LinearLayout>(R.id.downgrade_page_3_warning).hide()
                findViewById<LinearProgressIndicator>(R.id.downgrade_page_3_progress).invisible()
                findViewById<LinearProgressIndicator>(R.id.downgrade_page_3_progress_calculating).show()
                findViewById<TextView>(R.id.downgrade_page_3_items).text = getString(R.string.downgrade_calculating)
            }
            is Disabling -> {
                findViewById<TextView>(R.id.downgrade_page_3_title).text = getString(R.string.downgrade_disabling_title)
                findViewById<TextView>(R.id.downgrade_page_3_subtitle).show()
                findViewById<LinearLayout>(R.id.downgrade_page_3_warning).hide()
                findViewById<LinearProgressIndicator>(R.id.downgrade_page_3_progress).show()
                findViewById<LinearProgressIndicator>(R.id.downgrade_page_3_progress_calculating).invisible()
                findViewById<LinearProgressIndicator>(R.id.downgrade_page_3_progress).apply {
                    // The maximum is set before the progress so the progress value is measured
                    // against the new total.
                    max = status.total()
                    progress = status.processed()
                }
                findViewById<TextView>(R.id.downgrade_page_3_space_used).text = getString(R.string.downgrade_disk_space_used, FileUtils.formatSize(status.bytesUsed()))
                // Remaining items are total minus processed: total 200 and processed 150 show 50
                // of 200.
                findViewById<TextView>(R.id.downgrade_page_3_items).text = getString(R.string.downgrade_items_remaining, status.total() - status.processed(), status.total())
            }
            is Finished -> {
                // Finished reuses the Disabling layout and differs only in the title.
                findViewById<TextView>(R.id.downgrade_page_3_title).text = getString(R.string.downgrade_finished_title)
                findViewById<TextView>(R.id.downgrade_page_3_subtitle).show()
                findViewById<LinearLayout>(R.id.downgrade_page_3_warning).hide()
                findViewById<LinearProgressIndicator>(R.id.downgrade_page_3_progress).show()
                findViewById<LinearProgressIndicator>(R.id.downgrade_page_3_progress_calculating).invisible()
                findViewById<LinearProgressIndicator>(R.id.downgrade_page_3_progress).apply {
                    max = status.total()
                    progress = status.processed()
                }
                findViewById<TextView>(R.id.downgrade_page_3_space_used).text = getString(R.string.downgrade_disk_space_used, FileUtils.formatSize(status.bytesUsed()))
                findViewById<TextView>(R.id.downgrade_page_3_items).text = getString(R.string.downgrade_items_remaining, status.total() - status.processed(), status.total())
            }
            is PausedWifi -> {
                // The paused states change only the title, subtitle and warning, so progress bars
                // and counts keep their last values.
                findViewById<TextView>(R.id.downgrade_page_3_title).text = getString(R.string.downgrade_paused_title)
                findViewById<TextView>(R.id.downgrade_page_3_subtitle).hide()
                findViewById<LinearLayout>(R.id.downgrade_page_3_warning).show()

                findViewById<TextView>(R.id.downgrade_page_3_warning_title).text = getString(R.string.downgrade_warning_wifi_title)
                findViewById<TextView>(R.id.downgrade_page_3_warning_message).text = getString(R.string.downgrade_warning_wifi_message)
            }
            is PausedNetwork -> {
                findViewById<TextView>(R.id.downgrade_page_3_title).text = getString(R.string.downgrade_paused_title)
                findViewById<TextView>(R.id.downgrade_page_3_subtitle).hide()
                findViewById<LinearLayout>(R.id.downgrade_page_3_warning).show()

                findViewById<TextView>(R.id.downgrade_page_3_warning_title).text = getString(R.string.downgrade_warning_network_title)
                findViewById<TextView>(R.id.downgrade_page_3_warning_message).text = getString(R.string.downgrade_warning_network_message)
            }
        }
    }

    /**
     * Jumps straight to a page with no animation. A number outside 1 to 3 leaves every page
     * hidden.
     */
    override fun showPage(page: Int) {
        findViewById<ScrollView>(R.id.downgrade_page_1).hide()
        findViewById<ScrollView>(R.id.downgrade_page_2).hide()
        findViewById<ScrollView>(R.id.downgrade_page_3).hide()

        when (page) {
            1 -> {
                findViewById<ScrollView>(R.id.downgrade_page_1).show()
            }
            2 -> {
                findViewById<ScrollView>(R.id.downgrade_page_2).show()
            }
            3 -> {
                findViewById<ScrollView>(R.id.downgrade_page_3).show()
            }
        }
    }

    /**
     * The usage text is always updated, but the warning block only appears when proceeding is not
     * allowed.
     */
    override fun showStorageWarning(usage: Long, allowProceeding: Boolean) {
        findViewById<TextView>(R.id.downgrade_page_2_storage).text = FileUtils.formatSize(usage)

        findViewById<LinearLayout>(R.id.downgrade_page_2_warning).setVisible(!allowProceeding)
        findViewById<TextView>(R.id.downgrade_page_2_warning_message).text = getString(R.string.downgrade_warning_storage_message, FileUtils.formatSize(usage))
    }

    /**
     * RESULT_OK is set only on success. Otherwise the Activity keeps its default result,
     * RESULT_CANCELED.
     */
    override fun finishWithResult(resultOK: Boolean) {
        if (resultOK) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    /**
     * The navigator opens the paywall from this activity, which stays open underneath.
     */
    override fun openPaywall() {
        App.services().navigator().showPaywall(this)
    }
}
