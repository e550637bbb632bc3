package unnamed

import com.bumptech.glide.load.Options as o71
import com.bumptech.glide.load.model.ModelLoader as z11
import com.bumptech.glide.load.model.ModelLoaderFactory as D11
import com.bumptech.glide.load.model.MultiModelLoaderFactory as Y21
import com.bumptech.glide.signature.ObjectKey as U51
import android.graphics.drawable.Drawable

internal class DrawableModelLoader : z11<AppInfo3, Drawable> {

    internal class DrawableModelLoaderFactory : D11<AppInfo3, Drawable> {
        override fun build(multiFactory: Y21): z11<AppInfo3, Drawable> = DrawableModelLoader()
        override fun teardown() {}
    }

    /**
     * Every AppInfo3 model is accepted.
     */
    override fun handles(model: AppInfo3): Boolean = true

    /**
     * Width, height and options are ignored; the result depends only on the model.
     */
    override fun buildLoadData(
        model: AppInfo3,
        width: Int,
        height: Int,
        options: o71
    ): z11.LoadData<Drawable>? = z11.LoadData(U51(model), ModelKeyFetcher(model))
}
