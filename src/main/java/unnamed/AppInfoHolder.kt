package unnamed

import android.graphics.drawable.Drawable
import android.view.View

class AppInfoHolder(
  private var appInfo: AppInfo,
  private var listener: ((AppInfo) -> Unit)?
) : LayoutItem(LayoutIds.appInfoHolder) {

  override fun bindItem(itemView: View, position: Int) {
    itemView.setOnClickListener {
      listener?.invoke(appInfo)
    }

    // A load rejected with IllegalArgumentException leaves the icon view unchanged, and the label
    // below is still bound.
    try {
      ImageLoader.with(itemView.context).asType(Drawable::class.java).withOptions(ImageOptions.add)
          .load(appInfo)
          .into(itemView.findAppIcon())
    } catch (ex: IllegalArgumentException) {
      // Logged only when at least one logger is registered.
      if (Logger.loggerCount() > 0) Logger.logError(ex, "Error")
    }

    itemView.findAppName().text = appInfo.appLabel
  }
}
