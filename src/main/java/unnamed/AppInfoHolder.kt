/*
 * Binds an app entry to a row: icon and label are shown, and clicks pass the entry to the optional
 * listener.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.view.View

class AppInfoHolder(
  private var appInfo: AppInfo3,
  private var listener: ((AppInfo3) -> Unit)?
) : LayoutItem(LayoutIds.appInfoHolder) {

  override fun bindItem(itemView: View, position: Int) {
    itemView.setOnClickListener {
      listener?.invoke(appInfo)
    }

    try {
      ImageLoader.with(itemView.context).`as`(Drawable::class.java).apply(ImageOptions.appIconOptions)
          .load(appInfo)
          .into(itemView.findAppIcon())
    } catch (ex: IllegalArgumentException) {
      // A failed icon load is logged only when a logger exists; the label is still set.
      if (Logger.loggerCount() > 0) Logger.logError(ex, "Error")
    }

    itemView.findAppName().text = appInfo.appLabel
  }
}
