/*
 * Static image helpers built on BitmapFactory, ExifInterface and Matrix. Decoding reads only the
 * bounds first, picks a power-of-two sample size, then decodes again. readRotation's result suits
 * transform, which rotates, scales, mirrors and centre-crops in one matrix. blur works on a
 * shrunken copy and returns it at that smaller size.
 */
package com.obvezo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding images at about screen size, rotating, cropping and blurring them.
 */
public class BitmapUtils {

    /**
     * Decodes the file, sampled down to no less than width x height.
     */
    public static Bitmap decodeFile(int width, int height, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        // A path that cannot be decoded leaves outWidth at -1, so the sample size stays 1 and this
        // call returns null.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes an asset, sampled down to no less than width x height.
     */
    public static Bitmap decodeAsset(Context context, int width, int height, String name) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The stream is opened twice because the bounds pass consumes it.
        try (InputStream in = context.getAssets().open(name)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        // The sample doubles while the halved image still covers the target. For 4000 x 3000 into
        // 1000 x 700 it goes to 2, then 4, and stops at 4 (1000 x 750), since 8 would give 500 x
        // 375.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * The rotation in degrees that the file's EXIF orientation asks for; 0 without one.
     */
    public static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also give 0.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Rotates the bitmap, scales it to cover width x height (growing it only with scaleUp),
     * mirrors it as asked, and crops the centre. Gives the source itself when nothing changes.
     */
    public static Bitmap transform(Bitmap source, int width, int height, int rotation, boolean scaleUp,
                                   boolean flipHorizontal, boolean flipVertical) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // A turn of 90 or 270 degrees swaps the sides, so the scale is worked out on the rotated
        // size.
        boolean swap = rotation % 180 != 0;
        int sourceWidth = swap ? source.getHeight() : source.getWidth();
        int sourceHeight = swap ? source.getWidth() : source.getHeight();
        // max makes the image cover both sides. 1000 x 500 into 400 x 400 gives max(0.4, 0.8) =
        // 0.8, so 800 x 400, cropped from x = 200. Turned by 90 degrees it is 500 x 1000, again
        // 0.8, so 400 x 800, cropped from y = 200.
        float scale = Math.max(width / (float) sourceWidth, height / (float) sourceHeight);
        if (scale > 1 && !scaleUp) {
            // A source smaller than the target is kept at its size, and the crop below cannot
            // exceed it, so the result may be smaller than asked.
            scale = 1;
        }
        matrix.postScale(flipHorizontal ? -scale : scale, flipVertical ? -scale : scale);
        // An identity matrix means no turn, no flip and a scale of 1.
        if (matrix.isIdentity() && source.getWidth() <= width && source.getHeight() <= height) {
            return source;
        }
        Bitmap scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        int cropWidth = Math.min(width, scaled.getWidth());
        int cropHeight = Math.min(height, scaled.getHeight());
        Bitmap cropped = Bitmap.createBitmap(scaled, (scaled.getWidth() - cropWidth) / 2,
                (scaled.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        // createBitmap can return its input when the crop covers all of it, so the intermediate is
        // recycled only when it is neither the result nor the caller's source.
        if (cropped != scaled && scaled != source) {
            scaled.recycle();
        }
        return cropped;
    }

    /**
     * Shrinks the bitmap by scale and blurs it with a box blur of the radius (run twice each way).
     */
    public static Bitmap blur(Bitmap source, float scale, int radius) {
        // max(1, ...) stops a tiny scale from giving a zero-sized bitmap; 1080 x 1920 at 0.1
        // becomes 108 x 192.
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        // createScaledBitmap returns the source itself when the size is unchanged, so it is copied
        // to leave the caller's bitmap untouched.
        Bitmap out = small == source ? source.copy(Bitmap.Config.ARGB_8888, true) : small;
        int[] pixels = new int[width * height];
        out.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each pass blurs horizontally from pixels into buffer, then vertically back into pixels,
        // so the result always ends in pixels. Repeating the box blur gives a smoother, more
        // Gaussian-like falloff than a single pass.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        // setPixels needs a mutable bitmap.
        out = out.isMutable() ? out : out.copy(Bitmap.Config.ARGB_8888, true);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges and averaged over what lies inside. At i = 0
                // with radius 3 it covers 0 to 3, so count is 4 and the edges do not darken.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int pixel = in[horizontal ? line * width + k : k * width + line];
                    // The unsigned shift keeps alpha in 0 to 255; the other channels are masked to
                    // 8 bits.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                    count++;
                }
                // Integer division truncates each channel's average.
                out[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
