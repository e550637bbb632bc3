/*
 * Lists lock styles by string key, each with default title, description, preview and action
 * resources; fromKey returns the entry whose key matches, or null.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

enum class LockStyle2(
  @StringRes val key: String,
  @StringRes val titleRes: Int = ResourceIds.lockStylesTitle,
  @StringRes val descriptionRes: Int = ResourceIds.lockStylesDescription,
  @DrawableRes val previewRes: Int = DrawableIds.lockStylesPreview,
  @StringRes val actionRes: Int = ResourceIds.lockStylesAction,
) {
  LOCK_STYLES("lock_styles"),
  ;

  companion object {
    fun fromKey(key: String) = entries.find { it.key == key }
  }
}
