/*
 * Builds screen-sized background drawables from either an absolute file path or an asset name,
 * optionally blurred. createDrawable chains loadBackground into toDrawable, and a failed load
 * yields a null drawable.
 */
package com.obvezo.application.read.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.obvezo.utils.AndroidUtils;
import com.obvezo.utils.BitmapUtils;

import java.io.File;

public class BackgroundFactory {

    private static Bitmap loadBackground(Context context, String background, boolean blur) {
        int screenWidth = AndroidUtils.getScreenWidth();
        int screenHeight = AndroidUtils.getScreenHeight();
        try {
            // A leading separator marks a filesystem path, which is decoded, rotated by its
            // readRotation value and transformed to screen size. Any other string is read as an
            // asset.
            if (background.startsWith(File.separator)) {
                Bitmap bitmap = BitmapUtils.decodeFile(screenWidth, screenHeight, background);
                Bitmap out = BitmapUtils.transform(bitmap, screenWidth, screenHeight, BitmapUtils.readRotation(background), true, false, false);
                // Intermediate bitmaps are recycled only when a helper returned a different
                // object, so the returned bitmap is never recycled here.
                if (bitmap != out)
                    bitmap.recycle();
                if (blur) {
                    bitmap = BitmapUtils.blur(out, 0.2f, 10);
                    if (out != bitmap)
                        out.recycle();
                } else {
                    bitmap = out;
                }
                return bitmap;
            } else {
                Bitmap bitmap = BitmapUtils.decodeAsset(context, screenWidth, screenHeight, background);
                if (blur) {
                    // Assets blur with 0.1f and 25, while file images use 0.2f and 10.
                    Bitmap out = BitmapUtils.blur(bitmap, 0.1f, 25);
                    if (bitmap != out)
                        bitmap.recycle();
                    return out;
                }
                return bitmap;
            }
        } catch (Exception ignored) {
        }
        // Any exception while loading ends here, and toDrawable then turns the null into a null
        // drawable.
        return null;
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap, boolean loopMode) {
        if (bitmap == null)
            return null;
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // Loop mode tiles the bitmap on both axes; otherwise Gravity.FILL stretches it over the
        // bounds.
        if (loopMode)
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        drawable.setDither(true);
        drawable.setGravity(Gravity.FILL);
        return drawable;
    }

    public static Drawable createDrawable(Context context, String path, boolean blur, boolean loopMode) {
        return toDrawable(context, loadBackground(context, path, blur), loopMode);
    }
}
