/*
 * Lets Glide load a Drawable for an AppInfo3 model. The factory builds the loader, and each
 * request gets load data keyed on the model and fetched by ModelKeyFetcher.
 */
package unnamed

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import android.graphics.drawable.Drawable

internal class DrawableModelLoader : ModelLoader<AppInfo3, Drawable> {

    internal class DrawableModelLoaderFactory : ModelLoaderFactory<AppInfo3, Drawable> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<AppInfo3, Drawable> = DrawableModelLoader()
        override fun teardown() {}
    }

    /**
     * Accepts every model, so Glide routes all AppInfo3 loads here.
     */
    override fun handles(model: AppInfo3): Boolean = true

    /**
     * Width, height and options are ignored, so the cache key depends only on the model's
     * equality.
     */
    override fun buildLoadData(
        model: AppInfo3,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Drawable>? = ModelLoader.LoadData(ObjectKey(model), ModelKeyFetcher(model))
}
