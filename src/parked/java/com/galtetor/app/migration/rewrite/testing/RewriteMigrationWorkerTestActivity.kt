/*
 * Shows a test screen whose seventeen buttons each trigger one action on a presenter built with
 * the app's client state. The presenter answers through the view methods: a short toast, or a
 * message dialog. Only one dialog is tracked at a time. Each click handler ignores its view and
 * forwards a single presenter call, so the actions themselves live entirely in the presenter.
 * createIntent is the entry point for opening this screen from another activity.
 */
package com.galtetor.app.migration.rewrite.testing

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import unnamed.AlertDialogHelper
import unnamed.BaseMvpActivity
import unnamed.DialogHelper
import unnamed.DialogUtils
import unnamed.ResourceIds
import unnamed.RewriteMigrationWorkerTestPresenter
import unnamed.RewriteMigrationWorkerTestView

class RewriteMigrationWorkerTestActivity : BaseMvpActivity<RewriteMigrationWorkerTestView, RewriteMigrationWorkerTestPresenter>(),
    RewriteMigrationWorkerTestView {

  /**
   * Holds the most recent message dialog, so it can be dismissed before a new one replaces it or
   * when the presenter asks.
   */
  private var dialog: Dialog? = null

  /**
   * Built with the client state from the app component, so that component must be ready before
   * this activity is created.
   */
  override fun createPresenter(): RewriteMigrationWorkerTestPresenter {
    return RewriteMigrationWorkerTestPresenter(App.appComponent().clientState())
  }

  override fun showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
  }

  override fun showMessageDialog(message: String) {
    dialog?.let { DialogUtils.dismiss(it) }
    // If AlertDialogHelper.create returns null, the field becomes null and no dialog is shown,
    // even though the previous one was already dismissed.
    dialog = AlertDialogHelper.create(this, message)?.also { dialog -> DialogHelper.show(dialog) }
  }

  override fun dismissDialog() {
    // The field is left set, so a later dismissDialog or showMessageDialog dismisses the same
    // dialog again.
    dialog?.let { DialogUtils.dismiss(it) }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The layout must contain every button ID used below, or findViewById returns null and the
    // listener call throws.
    setContentView(R.layout.activity_rewrite_migration_worker_test)
    // Buttons ten through seventeen are registered before three through nine. This order has no
    // effect, since each button maps to the action with the same number.
    findViewById<Button>(ResourceIds.actionOneButton).setOnClickListener(::onActionOneClick)
    findViewById<Button>(ResourceIds.actionTwoButton).setOnClickListener(::onActionTwoClick)
    findViewById<Button>(ResourceIds.actionTenButton).setOnClickListener(::onActionTenClick)
    findViewById<Button>(ResourceIds.actionElevenButton).setOnClickListener(::onActionElevenClick)
    findViewById<Button>(ResourceIds.actionTwelveButton).setOnClickListener(::onActionTwelveClick)
    findViewById<Button>(ResourceIds.actionThirteenButton).setOnClickListener(::onActionThirteenClick)
    findViewById<Button>(ResourceIds.actionFourteenButton).setOnClickListener(::onActionFourteenClick)
    findViewById<Button>(ResourceIds.actionFifteenButton).setOnClickListener(::onActionFifteenClick)
    findViewById<Button>(ResourceIds.actionSixteenButton).setOnClickListener(::onActionSixteenClick)
    findViewById<Button>(ResourceIds.actionSeventeenButton).setOnClickListener(::onActionSeventeenClick)
    findViewById<Button>(ResourceIds.actionThreeButton).setOnClickListener(::onActionThreeClick)
    findViewById<Button>(ResourceIds.actionFourButton).setOnClickListener(::onActionFourClick)
    findViewById<Button>(ResourceIds.actionFiveButton).setOnClickListener(::onActionFiveClick)
    findViewById<Button>(ResourceIds.actionSixButton).setOnClickListener(::onActionSixClick)
    findViewById<Button>(ResourceIds.actionSevenButton).setOnClickListener(::onActionSevenClick)
    findViewById<Button>(ResourceIds.actionEightButton).setOnClickListener(::onActionEightClick)
    findViewById<Button>(ResourceIds.actionNineButton).setOnClickListener(::onActionNineClick)

  }

  /**
   * Like every handler below, it ignores the clicked view and only forwards to the presenter, so
   * any checks or threading belong there.
   */
  private fun onActionOneClick(view: View) {
    presenter.actionOne()
  }

  private fun onActionTwoClick(view: View) {
    presenter.actionTwo()
  }

  private fun onActionThreeClick(view: View) {
    presenter.actionThree()
  }

  private fun onActionFourClick(view: View) {
    presenter.actionFour()
  }

  private fun onActionFiveClick(view: View) {
    presenter.actionFive()
  }

  private fun onActionSixClick(view: View) {
    presenter.actionSix()
  }

  private fun onActionSevenClick(view: View) {
    presenter.actionSeven()
  }

  private fun onActionEightClick(view: View) {
    presenter.actionEight()
  }

  private fun onActionNineClick(view: View) {
    presenter.actionNine()
  }

  private fun onActionTenClick(view: View) {
    presenter.actionTen()
  }

  private fun onActionElevenClick(view: View) {
    presenter.actionEleven()
  }

  private fun onActionTwelveClick(view: View) {
    presenter.actionTwelve()
  }

  private fun onActionThirteenClick(view: View) {
    presenter.actionThirteen()
  }

  private fun onActionFourteenClick(view: View) {
    presenter.actionFourteen()
  }

  private fun onActionFifteenClick(view: View) {
    presenter.actionFifteen()
  }

  private fun onActionSixteenClick(view: View) {
    presenter.actionSixteen()
  }

  private fun onActionSeventeenClick(view: View) {
    presenter.actionSeventeen()
  }

  companion object {
    /**
     * Builds an explicit intent for this activity from the calling activity; the caller starts it,
     * and no extras are added.
     */
    fun createIntent(activity: Activity): Intent = Intent(activity, RewriteMigrationWorkerTestActivity::class.java)
  }
}
