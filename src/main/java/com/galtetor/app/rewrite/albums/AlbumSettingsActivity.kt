/*
 * Shows and edits the settings of one album, acting as the view for an AlbumSettingsPresenter
 * built from the album id in the launch intent, the album repository and the lock manager. Row
 * clicks go only to the presenter's start methods, and the presenter answers through the bind, set
 * and show methods to fill labels, open password, rename or delete dialogs, or show snackbars.
 * Confirmed dialogs pass their input back to the presenter's lock, unlock, rename and deleteAlbum
 * methods. Each time the screen resumes unlocked, the presenter is asked to refresh.
 */
package com.galtetor.app.rewrite.albums

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.getkeepsafe.morpheus.R
import com.google.android.material.snackbar.Snackbar
import com.galtetor.app.App
import com.galtetor.core.utilities.FileUtils
import unnamed.Album2 as Album
import unnamed.AlbumCoverLoader
import unnamed.getDisplayLabel
import unnamed.DeleteAlbumDialogBuilder
import unnamed.DialogBuilder
import unnamed.DialogUtils
import unnamed.FeatureFlag
import unnamed.UpgradeDialogLauncher
import unnamed.MvpActivity

/**
 * Activity that allows a user to configure an album.
 */
class AlbumSettingsActivity : MvpActivity<AlbumSettingsView, AlbumSettingsPresenter>(), AlbumSettingsView {
  companion object {
    private const val ALBUM_ID = "ALBUM_ID"

    /**
     * Only the album id is passed; everything else on the screen is loaded through the presenter
     * from that id.
     */
    fun createIntent(context: Context, album: Album): Intent {
      return Intent(context, AlbumSettingsActivity::class.java)
          .putExtra(ALBUM_ID, album.id)
    }
  }

  /**
   * Lazy, so the extra is read on first use from createPresenter rather than at construction; a
   * missing extra yields an empty string, so the presenter always gets a non-null id.
   */
  private val albumId: String by lazy {
    intent?.extras?.getString(ALBUM_ID) ?: ""
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_album_settings
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val toolbar = findViewById<Toolbar>(R.id.album_settings_toolbar)
    setupToolbar(toolbar)
    toolbar.setTitle(R.string.album_settings)

    findViewById<LinearLayout>(R.id.rename).setOnClickListener(this::onRenameClick)
    findViewById<LinearLayout>(R.id.lock).setOnClickListener(this::onLockClick)
    findViewById<LinearLayout>(R.id.unlock).setOnClickListener(this::onUnlockClick)
    findViewById<LinearLayout>(R.id.remove).setOnClickListener(this::onRemoveClick)
  }

  override fun createPresenter(): AlbumSettingsPresenter {
    val component = App.settings

    // Repository and lock manager come from the shared App.settings component, so this screen has
    // no dependencies of its own.
    return AlbumSettingsPresenter(albumId, component.albumRepository, component.albumLockManager)
  }

  override fun bindAlbum(album: Album) {
    findViewById<TextView>(R.id.album_name).text = album.getDisplayLabel(this)
    AlbumCoverLoader.load(this, album, findViewById<ImageView>(R.id.album_settings_cover))
    // The subtitle reads "custom" only when the cover exists and has a non-null source; a null
    // cover or a null source both fall back to "most recent".
    findViewById<TextView>(R.id.album_cover_subtitle).text = album.cover?.source()?.let {
      getString(R.string.custom)
    } ?: getString(R.string.most_recent)
  }

  override fun setLockedLabel(locked: Boolean) {
    findViewById<TextView>(R.id.album_lock_subtitle).setText(if (locked) R.string.locked else R.string.unlocked)
  }

  override fun setAlbumSize(size: Long) {
    findViewById<TextView>(R.id.album_size_subtitle).text = FileUtils.formatSize(size)
  }

  override fun setOptionsEnabled(enabled: Boolean) {
    // The disabled state dims the whole options holder to half opacity, but only the unlock row
    // has its enabled flag changed here.
    findViewById<LinearLayout>(R.id.options_holder).alpha = if (enabled) 1f else 0.5f
    findViewById<LinearLayout>(R.id.unlock).isEnabled = enabled
  }

  override fun setSwitchChecked(checked: Boolean) {
    findViewById<SwitchCompat>(R.id.switch_locked).isChecked = checked
  }

  override fun showRemovePasswordDialog() {
    // The typed password goes unchanged to presenter.unlock; checking it is left to the presenter,
    // which can answer through showIncorrectPasswordWarning.
    DialogUtils.showBuilder(DialogBuilder(this)
        .setTitle(R.string.remove_password)
        .setMessage(R.string.dialog_lock_album_pass_prompt_blurb)
        .withPasswordInput()
        .withInput()
        .withNegativeButton(R.string.cancel)
        .positive(R.string.unlock, { t: String, _, _ -> presenter.unlock(t) }))
  }

  override fun showLockDialog() {
    // Same password dialog shape as removal, but the entered text goes to presenter.lock.
    DialogUtils.showBuilder(DialogBuilder(this)
        .setTitle(R.string.lock_album)
        .setMessage(R.string.dialog_lock_album_blurb)
        .withPasswordInput()
        .withInput()
        .withNegativeButton(R.string.cancel)
        .positive(R.string.lock_album, { t: String, _, _ -> presenter.lock(t) }))
  }

  override fun showDeleteDialog(size: Long) {
    // The album size is shown in the confirmation, and deletion runs only from the confirm
    // callback.
    DialogUtils.show(DeleteAlbumDialogBuilder(this)
        .onConfirm {
          presenter.deleteAlbum()
        }
        .withSize(size)
        .create())
  }

  override fun showRenameDialog(name: String) {
    // Prefilled with the current name so the user edits rather than retypes it; the view also
    // offers showAlbumExistsWarning for a rejected name.
    DialogUtils.showBuilder(DialogBuilder(this)
        .withInput()
        .withText(name)
        .positive(R.string.ok, { t: String, _, _ -> presenter.rename(t) })
        .withNegativeButton(R.string.cancel)
        .setTitle(R.string.rename_album))
  }

  override fun openAlbumCover(album: Album) {
    startActivity(AlbumCoverActivity.createIntent(this, album))
  }

  override fun showAlbumExistsWarning() {
    // All snackbars anchor to the holder layout; this one resolves a string, while the others pass
    // the resource id directly.
    Snackbar.make(findViewById<LinearLayout>(R.id.holder), getString(R.string.album_exists), Snackbar.LENGTH_LONG)
        .show()
  }

  override fun showIncorrectPasswordWarning() {
    Snackbar.make(findViewById<LinearLayout>(R.id.holder), R.string.incorrect_password, Snackbar.LENGTH_SHORT)
        .show()
  }

  override fun showCoverLockedWarning() {
    Snackbar.make(findViewById<LinearLayout>(R.id.holder), R.string.album_cover_while_locked_warning, Snackbar.LENGTH_SHORT)
        .show()
  }

  override fun onResumeUnlocked() {
    super.onResumeUnlocked()
    // Reloads album data whenever the screen comes back into the unlocked state, such as after
    // another screen or the lock screen.
    presenter.refresh()
  }

  private fun onRenameClick(view: View) {
    presenter.startRename()
  }

  private fun onLockClick(view: View) {
    presenter.startLock()
  }

  private fun onUnlockClick(view: View) {
    presenter.startUnlock()
  }

  private fun onRemoveClick(view: View) {
    // The delete dialog is never opened from here; it appears only if the presenter calls
    // showDeleteDialog.
    presenter.removeAlbum()
  }

  /**
   * The callback is never called directly here; whether it runs is left to UpgradeDialogLauncher.launchUpgrade.
   */
  override fun requireFeature(feature: FeatureFlag, callback: () -> Unit) {
    UpgradeDialogLauncher.launchUpgrade(this, feature) {
      callback()
    }
  }
}
