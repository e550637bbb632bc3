/*
 * Debug screen for the album, media and trash document stores. Each button forwards to one
 * presenter call, and the presenter reports back through setter methods that overwrite labelled
 * text lines, toasts for messages, and a dedicated error line. Purge, pull and push confirmations
 * are dialogs the presenter opens through showPurgeDialog, confirmPull and confirmPush; only their
 * Yes buttons reach purge or sync, while No just dismisses.
 */
package com.galtetor.app.rewrite.debug

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import unnamed.BaseMvpActivity
import unnamed.CouchbaseDebugPresenter
import unnamed.CouchbaseDebugView
import unnamed.DialogUtils
import unnamed.SyncDirection

/**
 * Suppressed because every label below is built by concatenating a hardcoded English prefix with a
 * value instead of using string resources.
 */
@SuppressLint("SetTextI18n")
class CouchbaseDebugActivity : BaseMvpActivity<CouchbaseDebugView, CouchbaseDebugPresenter>(), CouchbaseDebugView {
  companion object {
    /**
     * No extras are needed; the presenter gets everything it uses from App services.
     */
    fun createIntent(activity: Activity) = Intent(activity, CouchbaseDebugActivity::class.java)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The layout has to be set before the findViewById calls below, or they return null and
    // attaching the listeners fails.
    setContentView(R.layout.activity_couchbase_debug)

    findViewById<Button>(R.id.couchbase_debug_purge_all).setOnClickListener(this::onPurgeAllClick)
    findViewById<Button>(R.id.couchbase_debug_continuous_start).setOnClickListener(this::onStartSyncClick)
    findViewById<Button>(R.id.couchbase_debug_continuous_stop).setOnClickListener(this::onStopSyncClick)
    findViewById<Button>(R.id.couchbase_debug_reset_checkpoint).setOnClickListener(this::onResetClick)
    findViewById<Button>(R.id.couchbase_debug_count).setOnClickListener(this::onCountClick)
    findViewById<Button>(R.id.couchbase_debug_push).setOnClickListener(this::onPushClick)
    findViewById<Button>(R.id.couchbase_debug_pull).setOnClickListener(this::onPullClick)
  }

  private fun onPurgeAllClick(view: View) {
    // The button calls purgeAll, not purge; the actual purge runs only from the Yes button of
    // showPurgeDialog.
    presenter.purgeAll()
  }

  private fun onStartSyncClick(view: View) {
    presenter.startContinuous()
  }

  private fun onStopSyncClick(view: View) {
    presenter.stopContinuous()
  }

  private fun onResetClick(view: View) {
    presenter.resetCheckpoint()
  }

  private fun onCountClick(view: View) {
    presenter.countDocuments()
  }

  private fun onPushClick(view: View) {
    presenter.requestPush()
  }

  private fun onPullClick(view: View) {
    presenter.requestPull()
  }

  override fun createPresenter(): CouchbaseDebugPresenter {
    val component = App

    // services() is called once per store; the presenter receives the album, media and trash
    // stores in that order.
    return CouchbaseDebugPresenter(component.services().albumStore(), component.services().mediaStore(), component.services().trashStore())
  }

  override fun setContinuousState(state: String) {
    // Each setter replaces the whole text of its line, so only the latest value the presenter sent
    // stays visible.
    findViewById<TextView>(R.id.couchbase_debug_state).text = "Continuous: $state"
  }

  override fun setState(state: String) {
    findViewById<TextView>(R.id.couchbase_debug_album_state).text = "State: $state"
  }

  override fun setType(type: String) {
    findViewById<TextView>(R.id.couchbase_debug_album_type).text = "Type: $type"
  }

  override fun setAlbumCount(count: Int) {
    findViewById<TextView>(R.id.couchbase_debug_album_count).text = "Album Count: $count"
  }

  override fun setTrashCounts(fileCount: Int, trashCount: Int) {
    // File and trash counts are set together so the two lines for the trash store always come from
    // the same call.
    findViewById<TextView>(R.id.couchbase_debug_trash_file_count).text = "File Count: $fileCount"
    findViewById<TextView>(R.id.couchbase_debug_trash_trash_count).text = "Trash Count: $trashCount"
  }

  override fun setAlbumTotal(count: Int) {
    findViewById<TextView>(R.id.couchbase_debug_album_total).text = "Album Count: $count"
  }

  override fun setMediaCounts(fileCount: Int, trashCount: Int) {
    findViewById<TextView>(R.id.couchbase_debug_media_count).text = "File Count: $fileCount"
    findViewById<TextView>(R.id.couchbase_debug_media_trash_count).text = "Trash Count: $trashCount"
  }

  override fun showMessage(message: String) {
    // Short toasts are used for transient messages, while errors go to a persistent text line.
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
  }

  override fun showError(error: String) {
    // The error line stays until the next showError; nothing in this class clears it.
    findViewById<TextView>(R.id.couchbase_debug_error).text = "Error: $error"
  }

  /**
   * A null negative listener only dismisses the dialog, so No makes no presenter call.
   */
  override fun showPurgeDialog() {
    DialogUtils.show(
        AlertDialog.Builder(this)
            .setMessage("Are you sure you want to purge all documents in Couchbase Media database?")
            .setNegativeButton("No", null)
            .setPositiveButton("Yes") { dialog, which ->
              presenter.purge()
            }
            .create()
    )
  }

  /**
   * Yes starts a sync in the PULL direction.
   */
  override fun confirmPull() {
    DialogUtils.show(
        AlertDialog.Builder(this)
            .setMessage("This would reset the checkpoint before pulling, proceed?")
            .setNegativeButton("No", null)
            .setPositiveButton("Yes") { dialog, which ->
              presenter.sync(SyncDirection.PULL)
            }
            .create()
    )
  }

  /**
   * Yes starts a sync in the PUSH direction; No dismisses without a presenter call.
   */
  override fun confirmPush() {
    DialogUtils.show(
        AlertDialog.Builder(this)
            .setMessage("This would reset the checkpoint before pulling, proceed?")
            .setNegativeButton("No", null)
            .setPositiveButton("Yes") { dialog, which ->
              presenter.sync(SyncDirection.PUSH)
            }
            .create()
    )
  }
}
