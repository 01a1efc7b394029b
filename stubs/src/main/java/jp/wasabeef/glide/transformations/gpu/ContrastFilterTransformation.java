/*
 * Stand-in for glide-transformations' gpu.ContrastFilterTransformation (no support-library build
 * is served): scales each colour channel around the middle grey by contrast (default 1.0) with a
 * ColorMatrix.
 */
package jp.wasabeef.glide.transformations.gpu;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Scales the channels with a ColorMatrix drawn on a Canvas through
 * BrightnessFilterTransformation.filter, unlike the library's class, which runs GPUImage's
 * contrast filter.
 */
public class ContrastFilterTransformation extends BitmapTransformation {
    private final float contrast;

    public ContrastFilterTransformation() {
        this(1.0f);
    }

    public ContrastFilterTransformation(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        float shift = 128 * (1 - contrast);
        return BrightnessFilterTransformation.filter(pool, toTransform, new ColorMatrix(new float[]{
                contrast, 0, 0, 0, shift, 0, contrast, 0, 0, shift, 0, 0, contrast, 0, shift, 0, 0, 0, 1, 0}));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContrastFilterTransformation && ((ContrastFilterTransformation) o).contrast == contrast;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() + (int) (contrast * 1000);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + contrast).getBytes(Charset.forName("UTF-8")));
    }
}
