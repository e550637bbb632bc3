/*
 * Shows a paged notice driven by AndroidChangesPresenter. Button clicks and the agree checkbox go
 * to the presenter, which calls back through the AndroidChangesView methods to show a page, slide
 * to the next one, enable continue, start or hide a countdown, open a web page or close the
 * screen. currentPage is the shared state: showPage sets it directly, and animateToNextPage uses
 * it as a child index in the content container and advances it by one. Back presses only show a
 * toast, so the screen ends only through close().
 */
package com.galtetor.app.rewrite.help

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.galtetor.app.base.mvp.BasePresenterActivity
import com.galtetor.app.web.WebActivity
import androidx.core.view.forEach
import android.view.ViewGroup
import com.getkeepsafe.core.android.commonlogin.lockscreen.views.CircleProgressBar

import unnamed.AnalyticsEvents
import unnamed.AndroidChangesPresenter
import unnamed.AndroidChangesView
import unnamed.dpToPx
import unnamed.hide
import unnamed.show

class AndroidChangesActivity : BasePresenterActivity<AndroidChangesView, AndroidChangesPresenter>(), AndroidChangesView {
  companion object {
    fun createIntent(context: Context): Intent {
      return Intent(context, AndroidChangesActivity::class.java)
    }
  }

  /**
   * Index of the visible page. animateToNextPage reads it as a child index, so the container's
   * child order must match the page numbers used in showPage.
   */
  private var currentPage: Int = 0
  /**
   * Each view getter looks the view up again on every access, so none of them may be read before
   * setContentView in onCreate.
   */
  private val continueButton: View get() = requireViewById(R.id.continueButton)
  private val agreeCheckbox: CompoundButton get() = requireViewById(R.id.agreeCheckbox)
  private val secondaryButton: View get() = requireViewById(R.id.secondaryButton)
  private val android_changes_content: ViewGroup get() = requireViewById(R.id.android_changes_content)
  private val progress: CircleProgressBar get() = requireViewById(R.id.android_changes_progress)

  override fun createPresenter(): AndroidChangesPresenter {
    return AndroidChangesPresenter(App.analytics())
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_android_changes)

    // Logged only on a fresh start, so recreating the activity after a rotation does not log the
    // shown event twice.
    if (savedInstanceState == null) {
      App.analytics().trackEventSimple(AnalyticsEvents.ANDROID_CHANGES_SHOWN)
    }

    continueButton.setOnClickListener(::onPrimaryClick)
    agreeCheckbox.setOnCheckedChangeListener { buttonView, isChecked -> onAgreeChanged(buttonView, isChecked) }
    secondaryButton.setOnClickListener(::onSecondaryClick)
  }

  override fun openWebPage(url: String) {
    startActivity(WebActivity.createIntent(this, url))
  }

  override fun showPage(page: Int) {
    // Cancels any running slide, hides every page and resets translationX, so a page left
    // mid-slide by animateToNextPage comes back centred and hidden.
    android_changes_content.forEach {
      it.animate().cancel()
      it.hide()
      it.clearAnimation()
      it.translationX = 0f
    }

    // Pages 0 to 3 map to fixed ids, and any other number, negative ones included, selects the
    // delete page.
    val view = when (page) {
      0 -> android_changes_content.findViewById<FrameLayout>(R.id.android_changes_page_privacy)
      1 -> android_changes_content.findViewById<FrameLayout>(R.id.android_changes_page_export)
      2 -> android_changes_content.findViewById<FrameLayout>(R.id.android_changes_page_backups)
      3 -> android_changes_content.findViewById<FrameLayout>(R.id.android_changes_page_encrypt)
      else -> android_changes_content.findViewById<LinearLayout>(R.id.android_changes_page_delete)
    }

    view.show()

    // Undoes any slide-down from hideProgress so the countdown is visible again.
    progress.apply {
      translationY = 0f
      clearAnimation()
    }

    currentPage = page
  }

  override fun setContinueEnabled(enabled: Boolean) {
    continueButton.isEnabled = enabled
  }

  /**
   * The parameter shadows the progress bar property, which is why the view is reached as
   * this.progress.
   */
  override fun updateProgress(progress: Long) {
    // runs from the current time until `progress` later
    this.progress.startCountdown(System.currentTimeMillis(), progress + System.currentTimeMillis(), null)
  }

  override fun animateToNextPage() {
    // Does nothing on the last page, so currentPage never passes childCount - 1. With 5 children,
    // a call on page 4 returns early.
    if (currentPage + 1 >= android_changes_content.childCount) return
    val current = android_changes_content.getChildAt(currentPage)
    val next = android_changes_content.getChildAt(currentPage + 1)

    // Both slides take 300 ms: the current page moves left by its own width while the next page
    // starts one width to the right and moves to 0.
    hideLeft(current)
    showRight(next, current)

    // Updated at once rather than when the animation ends, so a later call starts from the new
    // page even mid-slide.
    currentPage++
  }

  override fun hideProgress() {
    // Slides the bar 200 dp down over 300 ms without hiding it; showPage resets translationY.
    progress.animate().translationY(dpToPx(200f)).setDuration(300).start()
  }

  override fun close() {
    finish()
  }

  private fun onPrimaryClick(view: View) {
    presenter.continueClicked()
  }

  private fun onAgreeChanged(checkBox: CompoundButton, checked: Boolean) {
    presenter.setAgreed(checked)
  }

  private fun onSecondaryClick(view: View) {
    presenter.secondaryClicked()
  }

  private fun hideLeft(view: View) {
    view.animate().translationX(-view.width.toFloat()).setDuration(300).setListener(object : Animator.AnimatorListener {
      override fun onAnimationEnd(animation: Animator) {
        // Hidden only after the slide ends, so the page stays visible while it moves out.
        view.hide()
      }
      override fun onAnimationRepeat(animation: Animator) { }
      override fun onAnimationCancel(animation: Animator) { }
      override fun onAnimationStart(animation: Animator) { }
    }).start()
  }

  private fun showRight(view: View, previous: View) {
    view.show()
    // Placed one width of the outgoing page to the right before animating back to 0, so the page
    // enters from the right edge.
    view.translationX = previous.width.toFloat()
    view.animate().translationX(0f).setDuration(300).setListener(object : Animator.AnimatorListener {
      override fun onAnimationEnd(animation: Animator) {
        view.show()
      }
      override fun onAnimationRepeat(animation: Animator) { }
      override fun onAnimationCancel(animation: Animator) { }
      override fun onAnimationStart(animation: Animator) { }
    }).start()
  }

  /**
   * Does not call super, so back never closes the screen; leaving goes through the presenter and
   * close().
   */
  override fun onBackPressed() {
    Toast.makeText(this, R.string.android_changes_leave_warning, Toast.LENGTH_SHORT).show()
  }
}
