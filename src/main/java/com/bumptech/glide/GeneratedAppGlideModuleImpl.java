package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.galtetor.app.imageprocessing.GlideConfiguration;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module as Glide looks it up by this name when it starts (the class Glide's annotation processor writes
 * for an app's AppGlideModule): Glide applies GlideConfiguration's options and registers its model loaders through it.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideConfiguration appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new GlideConfiguration();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
