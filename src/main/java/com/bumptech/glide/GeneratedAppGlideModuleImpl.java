package com.bumptech.glide;

import android.content.Context;
import androidx.annotation.NonNull;
import com.galtetor.app.imageprocessing.GlideConfiguration;

/**
 * The app's Glide module as Glide finds it at start (by this name, in place of the class Glide's
 * annotation processor writes): the options and the model loaders of GlideConfiguration.
 */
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
}
