package unnamed

import android.graphics.drawable.Drawable

internal class DrawableModelLoader : z11<AppInfo3, Drawable> {

    internal class DrawableModelLoaderFactory : D11<AppInfo3, Drawable> {
        override fun c(multiFactory: Y21): z11<AppInfo3, Drawable> = DrawableModelLoader()
        override fun b() {}
    }

    /**
     * Every AppInfo3 model is accepted.
     */
    override fun a(model: AppInfo3): Boolean = true

    /**
     * Width, height and options are ignored; the result depends only on the model.
     */
    override fun b(
        model: AppInfo3,
        width: Int,
        height: Int,
        options: o71
    ): z11.a<Drawable>? = z11.a(U51(model), ModelKeyFetcher(model))
}
