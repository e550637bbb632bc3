package unnamed

import android.view.View
import com.galtetor.app.base.view.ViewableMediaView

/** The views of one legacy media page (media_page_item). */
object PhotoViews {
    @JvmStatic fun container(item: View): View = item.findViewById(R.id.photo_container)
    @JvmStatic fun photo(item: View): ViewableMediaView = item.findViewById(R.id.photo)
}
