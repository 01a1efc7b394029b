/*
 * Adds one Theme-to-Bitmap loader to Glide and changes no build options.
 */
package com.obvezo.application.glide.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.obvezo.application.read.bean.Theme;

/**
 * Registers the Theme loader with Glide (named in the manifest's meta-data, as Glide reads its
 * modules when no generated module is built).
 */
public class ThemeGlideModule implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append ranks the loader after Glide's built-ins, none of which take a Theme. The Factory
        // keeps only the application context, since registered loaders live as long as Glide does.
        registry.append(Theme.class, Bitmap.class, new ThemeModelLoader.Factory(context));
    }
}
