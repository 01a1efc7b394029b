/*
 * Stand-in for glide-transformations' gpu.BrightnessFilterTransformation (no support-library
 * build is served): shifts every colour channel by brightness * 255 with a ColorMatrix, as the
 * covers' night mode asks (-0.3 darkens).
 */
package jp.wasabeef.glide.transformations.gpu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Draws the bitmap through an Android ColorMatrix onto a pooled Canvas bitmap, unlike the
 * library's class, which runs GPUImage's brightness filter; this stub also has no no-argument
 * constructor.
 */
public class BrightnessFilterTransformation extends BitmapTransformation {
    private final float brightness;

    public BrightnessFilterTransformation(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        float shift = brightness * 255;
        return filter(pool, toTransform, new ColorMatrix(new float[]{
                1, 0, 0, 0, shift, 0, 1, 0, 0, shift, 0, 0, 1, 0, shift, 0, 0, 0, 1, 0}));
    }

    static Bitmap filter(BitmapPool pool, Bitmap source, ColorMatrix matrix) {
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), config);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BrightnessFilterTransformation && ((BrightnessFilterTransformation) o).brightness == brightness;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() + (int) (brightness * 1000);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((getClass().getName() + brightness).getBytes(Charset.forName("UTF-8")));
    }
}
