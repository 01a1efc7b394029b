/*
 * Makes a shrunken, blurred and tinted copy of a picture for Glide. transform draws the source
 * into a pooled bitmap reduced by sampling, then runs blur on the pixel array twice: once along
 * the rows, once down the columns. It writes the pixels back and paints a fixed-alpha tint over
 * them. The three constructor values are the only state, and equals, hashCode and
 * updateDiskCacheKey all depend on them, so Glide keeps results of different settings apart.
 */
package com.obvezo.application.glide.transformation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Scales the picture down by sampling, blurs it with a box blur of radius pixels and lays the
 * colour over it, so text stays readable on top.
 */
public class BlurTransformation extends BitmapTransformation {
    private final int radius;
    private final int sampling;
    private final int color;

    public BlurTransformation(int radius, int sampling, int color) {
        this.radius = radius;
        this.sampling = sampling;
        this.color = color;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Integer division shrinks each side by sampling, and each side is kept at least 1, so a
        // source smaller than sampling still gives a 1-pixel bitmap. For example, 1080x1920 with
        // sampling 4 gives 270x480. outWidth and outHeight are not used.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The scale lets the full-size source, drawn at 0,0, exactly cover the smaller bitmap, and
        // FILTER_BITMAP_FLAG smooths it while shrinking.
        canvas.scale(1f / sampling, 1f / sampling);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The first pass treats each row as a line of width pixels, 1 apart, with rows width
        // apart. The second swaps to columns of height pixels, width apart, with columns 1 apart.
        // Together they give a two-dimensional box blur.
        blur(pixels, width, height, 1, width);
        blur(pixels, height, width, width, 1);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // The colour's own alpha is ignored and replaced by 0xB0, so the overlay always lets the
        // same share of the blurred picture show through.
        new Canvas(bitmap).drawColor(Color.argb(0xB0, Color.red(color), Color.green(color), Color.blue(color)));
        return bitmap;
    }

    /**
     * One box-blur pass along each of lines lines of length pixels; step moves along a line,
     * lineStep to the next line.
     */
    private void blur(int[] pixels, int length, int lines, int step, int lineStep) {
        // Each row or column is copied out first, so every average reads unblurred values and not
        // ones this pass has already written.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[base + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at both ends, and n counts only the pixels summed, so edge
                // pixels average fewer neighbours. With radius 2, pixel 0 averages indices 0 to 2
                // with n = 3.
                for (int j = Math.max(0, i - radius); j <= Math.min(length - 1, i + radius); j++, n++) {
                    // The unsigned shift keeps alpha in 0..255; the other channels are masked out
                    // of the packed ARGB int.
                    a += line[j] >>> 24;
                    r += (line[j] >> 16) & 0xFF;
                    g += (line[j] >> 8) & 0xFF;
                    b += line[j] & 0xFF;
                }
                pixels[base + i * step] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius
                && ((BlurTransformation) o).sampling == sampling && ((BlurTransformation) o).color == color;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() + radius * 1000 + sampling * 10 + color;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key text must change with every value that equals compares, or the disk cache would
        // hand back a result made with other settings.
        messageDigest.update((getClass().getName() + radius + sampling + color).getBytes(Charset.forName("UTF-8")));
    }
}
