package unnamed

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** The app's entry to the image loader (Glide): requests tied to a context or a view. */
object ImageLoader {

    @JvmStatic fun with(context: Context): RequestManager = Glide.with(context)

    @JvmStatic fun with(view: View): RequestManager = Glide.with(view)

    @JvmStatic fun get(context: Context): Glide = Glide.get(context)
}
