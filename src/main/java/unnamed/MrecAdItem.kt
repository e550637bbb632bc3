/*
 * List row that hosts a given ad view: inflation creates the root container, and onBind moves the
 * ad's view into it, sizes it, and loads it.
 */
package unnamed

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

 class MrecAdItem(
  private val mrecAd: ViewHandle?,
) : ItemViewHolder() {
  override val thumbnailView: ImageView?
    get() = null
  private lateinit var viewBinding: MrecAdBinding

  override fun inflateView(layoutInflater: LayoutInflater, parent: ViewGroup): View {
    viewBinding = MrecAdBinding.inflate(layoutInflater, parent, false)
    return viewBinding.root
  }

  override fun onBind(item: ListItem) {
    setExpanded(expanded = true)
    val adView = mrecAd?.view
    (adView?.parent as? ViewGroup)?.removeView(adView)
    mrecAd?.let {
      val view = it.view
      val size = it.size
      view.layoutParams = FrameLayout.LayoutParams(
          size.width,
          size.height,
          Gravity.CENTER
      )
      viewBinding.root.addView(view)
    }
    mrecAd?.load()
  }
}
