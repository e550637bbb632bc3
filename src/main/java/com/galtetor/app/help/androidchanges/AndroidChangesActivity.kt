/*
 * Runs a paged information screen with a countdown ring, an agreement checkbox and a continue
 * button. Each user action goes to AndroidChangesPresenter, and the view methods here carry out
 * its requests. showPage jumps straight to a page, and animateToNextPage slides from the current
 * page to the next. Both depend on currentPageIndex matching that page's child position in
 * android_changes_content.
 */
package com.galtetor.app.help.androidchanges

import android.animation.Animator
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.galtetor.app.web.WebActivity
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.view.forEach
import com.getkeepsafe.core.android.commonlogin.lockscreen.views.CircleProgressBar
import unnamed.AnalyticsEvents
import unnamed.AndroidChangesPresenter
import unnamed.AndroidChangesView
import unnamed.DisplayUtils
import unnamed.PresenterActivity
import unnamed.ViewUtils

class AndroidChangesActivity : PresenterActivity<AndroidChangesView, AndroidChangesPresenter>(), AndroidChangesView {
    /**
     * Each getter runs requireViewById on every access, so nothing is cached, and a missing id
     * throws at first use.
     */
    private val android_changes_learn_more: View get() = requireViewById(R.id.android_changes_learn_more)
    private val android_changes_checkbox: CompoundButton get() = requireViewById(R.id.android_changes_checkbox)
    private val android_changes_continue: View get() = requireViewById(R.id.android_changes_continue)
    private val android_changes_progress: CircleProgressBar get() = requireViewById(R.id.android_changes_progress)
    private val android_changes_content: ViewGroup get() = requireViewById(R.id.android_changes_content)
    private val android_changes_content_page_1: View get() = requireViewById(R.id.android_changes_page_privacy)
    private val android_changes_content_page_2: View get() = requireViewById(R.id.android_changes_page_export)
    private val android_changes_content_page_3: View get() = requireViewById(R.id.android_changes_page_backups)
    private val android_changes_content_page_4: View get() = requireViewById(R.id.android_changes_page_encrypt)
    private val android_changes_content_page_5: View get() = requireViewById(R.id.android_changes_page_delete)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_android_changes)

        // Tracked only on a fresh start, so a recreation with saved state, such as after rotation,
        // isn't counted again.
        if (savedInstanceState == null) {
            App.analytics().track(AnalyticsEvents.ANDROID_CHANGES_VIEWED)
        }

        android_changes_learn_more.setOnClickListener { presenter.secondaryClicked() }
        android_changes_checkbox.setOnCheckedChangeListener { _, checked -> presenter.setAgreed(checked) }
        android_changes_continue.setOnClickListener { presenter.continueClicked() }
    }

    override fun updateProgress(currentMs: Long) {
        // Counts down from now to currentMs later, so 5000 gives a five-second countdown.
        android_changes_progress.startCountdown(System.currentTimeMillis(), currentMs + System.currentTimeMillis(), null)
    }

    override fun showPage(pageIndex: Int) {
        // Every child is hidden and reset first, so a slide still running can't leave an old page
        // visible or shifted.
        android_changes_content.forEach(ResetPageAction)
        // Indexes 0 to 3 map to the first four pages. Any other value, negative included, shows
        // the last page, while currentPageIndex keeps the raw value.
        when (pageIndex) {
            0 -> ViewUtils.show(android_changes_content_page_1)
            1 -> ViewUtils.show(android_changes_content_page_2)
            2 -> ViewUtils.show(android_changes_content_page_3)
            3 -> ViewUtils.show(android_changes_content_page_4)
            else -> ViewUtils.show(android_changes_content_page_5)
        }

        android_changes_progress.translationY = 0f
        android_changes_progress.clearAnimation()

        currentPageIndex = pageIndex
    }

    override fun animateToNextPage() {
        // The local copy fixes the index for the lookups below, and the field itself is
        // incremented at the end.
        val currentPageIndex = currentPageIndex
        // Stops on the last page, which has no next page to slide in.
        if (currentPageIndex + 1 >= android_changes_content.childCount) return

        val pageCurrent = android_changes_content.getChildAt(currentPageIndex)
        val pageNext = android_changes_content.getChildAt(currentPageIndex + 1)

        // With a width of 1080 px, the current page moves to -1080 while the next starts at 1080
        // and slides to 0, both over 300 ms. The outgoing page is hidden when its slide ends.
        pageCurrent.animate().translationX(-pageCurrent.width.toFloat()).setDuration(300).setListener(HidePageListener(pageCurrent)).start()

        ViewUtils.show(pageNext)
        pageNext.translationX = pageCurrent.width.toFloat()
        pageNext.animate().translationX(0f).setDuration(300).setListener(ShowPageListener(pageNext)).start()

        this.currentPageIndex++
    }

    override fun hideProgress() {
        // Slides the ring down by 200 dp over 300 ms without hiding it, and showPage sets
        // translationY back to 0.
        android_changes_progress.animate().translationY(DisplayUtils.dpToPx(this, 200)).setDuration(300).start()
    }

    override fun openWebPage(url: String) {
        startActivity(WebActivity.createIntent(this, url))
    }

    override fun setContinueEnabled(enabled: Boolean) {
        android_changes_continue.isEnabled = enabled
    }

    override fun close() {
        finish()
    }

    override fun onBackPressed() {
        // super isn't called, so back doesn't finish the screen, which leaves through close()
        // instead.
        Toast.makeText(this, R.string.android_changes_leave_warning, Toast.LENGTH_SHORT).show()
    }

    override fun createPresenter(): AndroidChangesPresenter {
        return AndroidChangesPresenter(App.analytics())
    }

    class HidePageListener(private val view: View) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationCancel(animation: Animator?) {}
        override fun onAnimationStart(animation: Animator?) {}
        override fun onAnimationEnd(animation: Animator) {
            ViewUtils.hide(view)
        }
    }

    class ShowPageListener(private val view: View) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationCancel(animation: Animator?) {}
        override fun onAnimationStart(animation: Animator?) {}
        override fun onAnimationEnd(animation: Animator) {
            ViewUtils.show(view)
        }
    }

    object ResetPageAction : (View) -> Unit {
        override fun invoke(view: View) { resetPage(view) }
        private fun resetPage(view: View) {
            // Cancelling first lets the end listener of any running slide fire before the hide
            // below, so the page ends up hidden rather than shown by ShowPageListener.
            view.animate().cancel()
            ViewUtils.hide(view)
            view.clearAnimation()
            view.translationX = 0f
        }
    }

    /**
     * Child position of the visible page in android_changes_content. It starts at 0 and isn't kept
     * in the saved state.
     */
    private var currentPageIndex: Int = 0

    companion object
}
