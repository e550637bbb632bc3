/*
 * Configures Glide for the app at initialization: a bounded internal disk cache, memory caching
 * turned off when the app lock manager says the app should lock, and verbose request logging in
 * debug builds. registerComponents adds the app's own model loaders and one decoder, so Glide can
 * load IdStream, AppInfo3 and Mipmap models and decode files into TransformedGifDrawable.
 */
package com.galtetor.app.imageprocessing

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.galtetor.app.App
import java.io.File
import java.io.InputStream
import unnamed.AppInfo3
import unnamed.DebugFlags
import unnamed.DrawableModelLoader
import unnamed.IdStream
import unnamed.ImageFileDecoder
import unnamed.Mipmap
import unnamed.StreamModelLoader
import unnamed.ThumbnailStreamLoader
import unnamed.TransformedGifDrawable

class GlideConfiguration : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // 10 * 1024 * 1024 = 10,485,760 bytes, converted to Long as the cache factory requires.
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, (10 * 1024 * 1024).toLong())) // 10mb

        // setDefaultRequestOptions is called only when the lock manager does not report unlocked.
        if (App.settings.appLockManager.shouldLock()) {
            // The lock check is made only when this method runs. The default of skipping the
            // memory cache is fixed for the Glide instance built from these options.
            builder.setDefaultRequestOptions(RequestOptions().skipMemoryCache(true))
        }

        if (DebugFlags.isEnabled()) {
            // Request-origin logging gets the same flag value, which is always true inside this
            // branch.
            builder.setLogRequestOrigins(DebugFlags.isEnabled())
            builder.setLogLevel(Log.VERBOSE)
        }
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // prepend puts these loaders ahead of any loaders already registered for the same model
        // and data types, so they are tried first.
        registry.prepend(IdStream::class.java, InputStream::class.java, StreamModelLoader.Factory())
        registry.prepend(AppInfo3::class.java, Drawable::class.java, DrawableModelLoader.DrawableModelLoaderFactory())
        registry.prepend(Mipmap::class.java, InputStream::class.java, ThumbnailStreamLoader.Factory(context))
        // append puts this decoder after existing File decoders for that resource type.
        registry.append(File::class.java, TransformedGifDrawable::class.java, ImageFileDecoder())
    }
}
