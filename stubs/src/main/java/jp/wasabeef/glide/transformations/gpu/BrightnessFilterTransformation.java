package jp.wasabeef.glide.transformations.gpu;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Stand-in for glide-transformations' BrightnessFilterTransformation (no support-library build of
 * it is served): adds brightness (-1..1) to each colour channel, on the CPU instead of GPUImage.
 */
public class BrightnessFilterTransformation extends BitmapTransformation {

    private final float brightness;

    public BrightnessFilterTransformation(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        int delta = Math.round(brightness * 255);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = clamp(((p >> 16) & 0xFF) + delta);
            int g = clamp(((p >> 8) & 0xFF) + delta);
            int b = clamp((p & 0xFF) + delta);
            pixels[i] = (p & 0xFF000000) | (r << 16) | (g << 8) | b;
        }
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(("BrightnessFilterTransformation" + brightness).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BrightnessFilterTransformation && ((BrightnessFilterTransformation) o).brightness == brightness;
    }

    @Override
    public int hashCode() {
        return ("BrightnessFilterTransformation" + brightness).hashCode();
    }
}
