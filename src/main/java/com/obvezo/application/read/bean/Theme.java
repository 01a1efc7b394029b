/*
 * Describes how the reading page is painted: text, info, selection, underline and shadow colours,
 * plus a solid background colour or an optional background image with blur and tiling flags.
 * Preset themes are parsed with Gson from a JSON asset under PATH, with colour fields converted by
 * ColorIntAdapter. The custom and night themes are read from and written to Preferences under
 * fixed keys. For drawing, createBackground(context, width, height) must run first to build the
 * sized drawable; drawBackground then paints that drawable or, failing that, fills the canvas with
 * bgColor. The drawable is transient, so Java serialization and Gson's default handling leave it
 * out.
 */
package com.obvezo.application.read.bean;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.obvezo.app.Preferences;
import com.obvezo.application.AppManager;
import com.obvezo.application.json.ColorIntAdapter;
import com.obvezo.application.read.render.BackgroundFactory;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读页面的主题
 *
 */
public class Theme implements Serializable {
    public static final String NAME_CUSTOM = "custom";
    public static final String NAME_NIGHT = "night";
    /**
     * Asset folder that holds the preset list; getRealBgImagePath also puts it in front of
     * relative image names.
     */
    private static final String PATH = "book/";
    //主题名称
    private String name;
    // 是否是浅色的
    private boolean light;
    // 文字颜色
    @JsonAdapter(ColorIntAdapter.class)
    private int textColor;
    // 书名作者颜色
    @JsonAdapter(ColorIntAdapter.class)
    private int infoColor;
    // 页面背景色
    @JsonAdapter(ColorIntAdapter.class)
    private int bgColor;
    // 选择文字背景色
    @JsonAdapter(ColorIntAdapter.class)
    private int selectBgColor;
    // 选择文字颜色
    @JsonAdapter(ColorIntAdapter.class)
    private int selectTextColor;
    // 下划线颜色
    @JsonAdapter(ColorIntAdapter.class)
    private int underlineColor;
    // 是否用图片
    private boolean bgUseImage;
    // 对应系统的背景，或者说是具体的路径
    private String bgImage;
    // 是否铺满
    private boolean bgImageTiled;
    // 是否模糊
    private boolean blur;
    // 字体阴影
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    @JsonAdapter(ColorIntAdapter.class)
    private int shadowColor;
    private transient Drawable realBgImage;

    /**
     * Gson uses a no-argument constructor when one exists, so any field missing from the JSON
     * keeps the defaults set by Theme(String).
     */
    public Theme() {
        this("new profile");
    }

    /**
     * selectTextColor and blur are not assigned here and stay 0 and false. bgUseImage is true, but
     * with an empty bgImage the solid bgColor is used.
     */
    public Theme(String name) {
        this.name = name;
        this.light = true;
        this.textColor = 0xff666666;
        this.infoColor = 0xff666666;
        this.bgColor = 0xffcccccc;
        this.selectBgColor = 0x333333ff;
        this.underlineColor = 0x99666666;

        this.bgUseImage = true;
        this.bgImage = "";
        this.bgImageTiled = false;

        this.shadowRadius = 0;
        this.shadowDx = 0;
        this.shadowDy = 0;
        this.shadowColor = 0xff666666;
    }

    /**
     * Sizes the drawable to the full page so that draw covers the whole canvas area; a null from
     * BackgroundFactory is passed through unchanged.
     */
    private static Drawable createBackground(Context context, int width, int height, String bgImage, boolean blur, boolean isTiled) {
        Drawable drawable = BackgroundFactory.createDrawable(context, bgImage, blur, isTiled);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }

    public static List<Theme> getAllThemes(Context context) {
        AssetManager assetManager = context.getResources().getAssets();
        Gson gson = AppManager.getInstance().getGson();
        Type type = new TypeToken<List<Theme>>() {
        }.getType();
        List<Theme> list;
        // Any failure, from a missing asset to malformed JSON, falls back to an empty list instead
        // of propagating.
        try (InputStream inputStream = assetManager.open(PATH + "theme.akt");
             InputStreamReader reader = new InputStreamReader(inputStream)) {
            list = gson.fromJson(reader, type);
        } catch (Exception e) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static Theme getCustomTheme() {
        // Falls back to a fresh theme named NAME_CUSTOM when nothing is stored; the fallback is
        // not saved until setCustomTheme is called.
        return Preferences.getOrDefault("read_theme_custom", new Theme(NAME_CUSTOM));
    }

    public static Theme getDefault() {
        return new Theme();
    }

    public static Theme getNightTheme() {
        // When nothing is stored, builds the night values starting from the defaults. Unlike the
        // defaults, this turns image use off, marks the theme as not light and gives text a shadow
        // offset of 1 in each direction. The result is only persisted through setNightTheme.
        Theme theme = (Theme) Preferences.getObject("read_theme_night");
        if (theme == null) {
            theme = new Theme();
            theme.name = NAME_NIGHT;
            theme.light = false;
            theme.textColor = 0xff4b4d4a;
            theme.infoColor = 0xff666666;
            theme.bgColor = 0xff070c08;
            theme.selectBgColor = 0x33c7c799;
            theme.selectTextColor = 0xff9a9a9a;
            theme.underlineColor = 0x77666666;

            theme.bgUseImage = false;
            theme.bgImage = "";
            theme.bgImageTiled = false;

            theme.shadowRadius = 0;
            theme.shadowDx = 1;
            theme.shadowDy = 1;
            theme.shadowColor = 0xff000000;
        }
        return theme;
    }

    public static void setCustomTheme(Theme theme) {
        Preferences.putObject("read_theme_custom", theme);
    }

    public static void setNightTheme(Theme theme) {
        Preferences.putObject("read_theme_night", theme);
    }

    /**
     * Call this again whenever the page size or background settings change, because the drawable
     * keeps the bounds and image it was built with; the result may be null.
     */
    public void createBackground(Context context, int width, int height) {
        realBgImage = getThemeIcon(context, width, height);
    }

    public void drawBackground(Canvas canvas) {
        // All three checks are needed: an image only paints when it is enabled, a path is set and
        // the drawable was actually built. Otherwise the solid bgColor fills the canvas.
        if (isBgUseImage() && !TextUtils.isEmpty(bgImage) && realBgImage != null) {
            realBgImage.draw(canvas);
        } else {
            canvas.drawColor(bgColor);
        }
    }

    /**
     * Compares only name, text colour, background colour and the three image fields used here.
     * Info, selection, underline and shadow colours, blur and light do not affect equality, which
     * matches hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Theme theme = (Theme) o;

        if (textColor != theme.textColor) {
            return false;
        }
        if (bgColor != theme.bgColor) {
            return false;
        }
        if (bgUseImage != theme.bgUseImage) {
            return false;
        }
        if (bgImageTiled != theme.bgImageTiled) {
            return false;
        }
        if (name != null ? !name.equals(theme.name) : theme.name != null) {
            return false;
        }
        return !(bgImage != null ? !bgImage.equals(theme.bgImage) : theme.bgImage != null);

    }

    public int getBgColor() {
        return bgColor;
    }

    public String getBgImage() {
        return bgImage;
    }

    public int getInfoColor() {
        return infoColor;
    }

    public String getName() {
        return name;
    }

    public Drawable getRealBgImage() {
        return realBgImage;
    }

    /**
     * An empty value yields null. A value starting with the file separator is returned unchanged;
     * anything else is treated as an asset name under PATH, so "paper.jpg" becomes
     * "book/paper.jpg".
     */
    public String getRealBgImagePath() {
        if (TextUtils.isEmpty(bgImage)) {
            return null;
        }
        if (bgImage.startsWith(File.separator)) {
            return bgImage;
        }
        return PATH + bgImage;
    }

    public int getSelectBgColor() {
        return selectBgColor;
    }

    public int getSelectTextColor() {
        return selectTextColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public int getTextColor() {
        return textColor;
    }

    public Drawable getThemeIcon(Context context, int width, int height) {
        // Returns null when the image is turned off or no image is named, and drawBackground then
        // uses bgColor instead.
        if (bgUseImage && !TextUtils.isEmpty(bgImage)) {
            return createBackground(context, width, height, getRealBgImagePath(), blur, bgImageTiled);
        }
        return null;
    }

    public int getUnderlineColor() {
        return underlineColor;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + textColor;
        result = 31 * result + bgColor;
        result = 31 * result + (bgUseImage ? 1 : 0);
        result = 31 * result + (bgImage != null ? bgImage.hashCode() : 0);
        result = 31 * result + (bgImageTiled ? 1 : 0);
        return result;
    }

    public boolean isBgImageTiled() {
        return bgImageTiled;
    }

    public boolean isBgUseImage() {
        return bgUseImage;
    }

    public boolean isBlur() {
        return blur;
    }

    public boolean isCustom() {
        return NAME_CUSTOM.equals(name);
    }

    public boolean isLight() {
        return light;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setBgImage(String bgImage) {
        // Setting an image also turns image use on, so callers do not need a separate flag change.
        this.bgImage = bgImage;
        this.bgUseImage = true;
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    public void setInfoColor(int infoColor) {
        this.infoColor = infoColor;
    }

    public void setLight(boolean light) {
        this.light = light;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public String toString() {
        return "Theme{" +
                "name='" + name + '\'' +
                ", textColor=" + textColor +
                ", bgColor=" + bgColor +
                ", bgUseImage=" + bgUseImage +
                ", bgImage='" + bgImage + '\'' +
                ", bgImageTiled=" + bgImageTiled +
                '}';
    }
}
