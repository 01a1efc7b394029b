/*
 * Turns a Theme model into a Bitmap for Glide. buildLoadData settles the size and keys the load on
 * the Theme object. ThemeFetcher then asks the theme for its icon drawable at that size and paints
 * either the icon or the theme's background colour into a new ARGB bitmap. The Factory builds each
 * loader with the application context, so Glide's registry keeps no activity alive.
 */
package com.obvezo.application.glide.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.obvezo.application.read.bean.Theme;

/**
 * Lets Glide load a reading Theme: its swatch (Theme.getThemeIcon, or its page colour for a theme
 * without a background image) drawn into a bitmap of the requested size.
 */
public class ThemeModelLoader implements ModelLoader<Theme, Bitmap> {
    /**
     * Edge length in pixels used when Glide passes no positive size; a 96x96 ARGB_8888 bitmap
     * takes 96*96*4 = 36,864 bytes.
     */
    private static final int DEFAULT_SIZE = 96;

    private final Context context;

    public ThemeModelLoader(Context context) {
        this.context = context;
    }

    @Override
    public LoadData<Bitmap> buildLoadData(@NonNull Theme theme, int width, int height, @NonNull Options options) {
        // A non-positive size, such as Glide's SIZE_ORIGINAL, would make Bitmap.createBitmap
        // throw, so it falls back to 96.
        int w = width > 0 ? width : DEFAULT_SIZE;
        int h = height > 0 ? height : DEFAULT_SIZE;
        // ObjectKey compares the Theme through its own equals and hashCode, so those decide when a
        // cached swatch is reused.
        return new LoadData<>(new ObjectKey(theme), new ThemeFetcher(context, theme, w, h));
    }

    @Override
    public boolean handles(@NonNull Theme theme) {
        return true;
    }

    private static class ThemeFetcher implements DataFetcher<Bitmap> {
        private final Context context;
        private final Theme theme;
        private final int width;
        private final int height;

        ThemeFetcher(Context context, Theme theme, int width, int height) {
            this.context = context;
            this.theme = theme;
            this.width = width;
            this.height = height;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Bitmap> callback) {
            try {
                Drawable icon = theme.getThemeIcon(context, width, height);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // With no icon, the whole bitmap is filled with getBgColor.
                if (icon == null) {
                    bitmap.eraseColor(theme.getBgColor());
                } else {
                    // The bounds stretch the drawable over the full bitmap before it is drawn.
                    icon.setBounds(0, 0, width, height);
                    icon.draw(new Canvas(bitmap));
                }
                callback.onDataReady(bitmap);
            } catch (RuntimeException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Bitmap> getDataClass() {
            return Bitmap.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory<Theme, Bitmap> {
        private final Context context;

        public Factory(Context context) {
            this.context = context.getApplicationContext();
        }

        @NonNull
        @Override
        public ModelLoader<Theme, Bitmap> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ThemeModelLoader(context);
        }

        @Override
        public void teardown() {
        }
    }
}
