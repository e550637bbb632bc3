package com.galtetor.app.imageprocessing

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.Registry
import com.galtetor.app.App
import java.io.File
import java.io.InputStream
import unnamed.AppInfo
import unnamed.DebugFlags
import unnamed.DrawableModelLoader
import unnamed.IdStream
import unnamed.ImageFileDecoder
import unnamed.Mipmap
import unnamed.Ol2
import unnamed.StreamModelLoader
import unnamed.ThumbnailStreamLoader
import unnamed.To0
import unnamed.TransformedGifDrawable
import unnamed.Uo0
import unnamed.Yo0
import unnamed.cz0
import unnamed.isUnlocked

class GlideConfiguration : Yo0 {

    override fun a(context: Context, builder: Uo0) {
        // The size argument is 10 * 1024 * 1024 = 10,485,760, matching the 10mb note.
        builder.d(cz0(context, (10 * 1024 * 1024).toLong())) // 10mb

        // builder.c is called only when the lock manager does not report unlocked.
        if (!App.securityComponent.lockManager().isUnlocked("GlideConfiguration")) {
            builder.c(Ol2().E(true))
        }

        // Verbose logging is configured only while debug flags are enabled.
        if (DebugFlags.isEnabled()) {
            builder.f(DebugFlags.isEnabled())
            builder.e(Log.VERBOSE)
        }
    }

    /**
     * Each registration pairs a model class with the class produced from it. The third argument
     * handles that pair.
     */
    override fun b(context: Context, glide: To0, registry: Registry) {
        registry.o(IdStream::class.java, InputStream::class.java, StreamModelLoader.Factory())
        registry.o(AppInfo::class.java, Drawable::class.java, DrawableModelLoader.Factory())
        registry.o(Mipmap::class.java, InputStream::class.java, ThumbnailStreamLoader.Factory(context))
        registry.d(File::class.java, TransformedGifDrawable::class.java, ImageFileDecoder())
    }
}
