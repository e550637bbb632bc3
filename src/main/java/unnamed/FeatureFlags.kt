/*
 * Holds compile-time flag constants and implements ActionBarVisibility by mapping each visibility
 * property to one of them. With these values every property is true except isMoveVisible, which
 * follows DEBUG_MODE.
 */
package unnamed

import android.widget.ImageButton
import com.galtetor.app.base.widget.FloatingActionMenu

object FeatureFlags: ActionBarVisibility {
  const val DEBUG_MODE = false
  const val SYNC_ENABLED = true
  const val PREMIUM_ENABLED = true
  const val UPLOAD_ENABLED = true
  const val CAMERA_ENABLED = true
  const val VAULT_ENABLED = true

  override val isActive: Boolean
    get() = SYNC_ENABLED

  override val isFabVisible: Boolean
    get() = UPLOAD_ENABLED

  override val isMoveVisible: Boolean
    get() = DEBUG_MODE
  override val isDeleteVisible: Boolean
    get() = VAULT_ENABLED
  override val isShareVisible: Boolean
    get() = PREMIUM_ENABLED
  override val isExportVisible: Boolean
    get() = CAMERA_ENABLED

  /**
   * Adds nothing of its own; the call goes straight to the interface's implementation.
   */
  override fun applyVisibility(
    move: ImageButton,
    delete: ImageButton,
    copy: ImageButton,
    share: ImageButton,
    fab: FloatingActionMenu?
  ) {
    super.applyVisibility(move, delete, copy, share, fab)
  }
}
