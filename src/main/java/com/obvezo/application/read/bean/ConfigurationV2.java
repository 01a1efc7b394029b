/*
 * Stores the reader settings in density-independent units (dp for spacing, sp for text) and
 * converts them to pixels only in the getActual* methods. read loads the stored object from
 * Preferences under "read_configuration". If that object is an older Configuration, it converts it
 * to this form, removes the old entry and saves the new one under the same key. The day theme is
 * remembered by name, not by position, and getTheme resolves it in order: the night theme, then
 * the custom theme, then a name match, then the first theme, then the default. Every setter except
 * setNight saves the whole object at once.
 */
package com.obvezo.application.read.bean;

import android.content.Context;

import com.obvezo.app.Preferences;
import com.obvezo.application.AppManager;
import com.obvezo.utils.AndroidUtils;

import java.io.Serializable;
import java.util.List;

public class ConfigurationV2 implements Serializable {
    /**
     * These values are in dp. -1 is the sentinel that makes every getActual* method read the
     * custom* fields. The other three are the only preset line spacings the migration constructor
     * keeps.
     */
    public static final float SPACE_CUSTOM = -1;
    public static final float SPACE_SMALL = 10;
    public static final float SPACE_MIDDLE = 15;
    public static final float SPACE_LARGE = 20;

    /**
     * Kept in dp here, unlike the pixel values in Configuration. It is either one of the SPACE_*
     * presets or SPACE_CUSTOM.
     */
    private float lineSpace; // 行间距
    private float paragraphSpace; // 段落间距
    private float paddingLeft;
    private float paddingRight;
    private float paddingTop;
    private float paddingBottom;
    private float customPaddingTop;
    private float customPaddingBottom;
    private float customPaddingRight;
    private float customPaddingLeft;
    private float customLineSpace; // 自定义行间距
    private float customParagraphSpace; // 自定义段落间距

    /**
     * These sizes are kept in sp and converted to whole pixels by the getActual* methods.
     */
    private float normalFontSize;
    private float normalStrokeWidth;
    private float msgFontSize;

    private boolean isFan;
    private boolean brightnessNone;
    private float brightness;
    private int animationType;
    private String ttfPath;
    private boolean showHint;

    private transient boolean isNight;
    private transient Theme theme;
    private transient Theme nightTheme;
    private transient Theme customTheme;
    /**
     * Persisted, unlike the Theme fields, and used by getTheme to find the matching theme.
     * Theme.NAME_CUSTOM selects the custom theme.
     */
    private String themeName;
    private transient List<Theme> themes;

    /**
     * Used only by getDefault. Fields not set there keep the Java defaults (0, false, null).
     */
    private ConfigurationV2() {
    }

    // 之前版本升级使用
    private ConfigurationV2(Configuration configuration) {
        // Resolves the old theme from its stored index, falling back to the first or default
        // theme, and keeps only its name.
        themeName = configuration.getThemeInList().getName();
        showHint = configuration.isShowHint();
        // Converts the old pixel sizes back to sp and dp with the current device's density. The
        // result matches the earlier sp/dp values only on the same density.
        normalFontSize = AndroidUtils.pxToSp(configuration.getNormalFontSize());
        normalStrokeWidth = AndroidUtils.pxToSp(configuration.getNormalStrokeWidth());
        ttfPath = configuration.getTtfPath();
        msgFontSize = AndroidUtils.pxToSp(configuration.getMsgFontSize());
        // The custom sentinel passes through unconverted. Any converted value that is not exactly
        // 10, 15 or 20 dp is snapped to SPACE_SMALL. For example, 30 px at a density of 2.0 gives
        // 15, which is kept as SPACE_MIDDLE, while 30 px at 3.0 gives 10 and 36 px at 3.0 gives
        // 12, which becomes 10.
        float lineSpace = configuration.getLineSpace();
        this.lineSpace = (lineSpace == SPACE_CUSTOM) ? SPACE_CUSTOM : AndroidUtils.pxToDp(lineSpace);
        if (this.lineSpace != SPACE_CUSTOM && this.lineSpace != SPACE_LARGE && this.lineSpace != SPACE_MIDDLE && this.lineSpace != SPACE_SMALL) {
            this.lineSpace = SPACE_SMALL;
        }
        customLineSpace = AndroidUtils.pxToDp(configuration.getCustomLineSpace());
        customParagraphSpace = AndroidUtils.pxToDp(configuration.getCustomParagraphSpace());
        customPaddingLeft = AndroidUtils.pxToDp(configuration.getCustomPaddingLeft());
        customPaddingRight = AndroidUtils.pxToDp(configuration.getCustomPaddingRight());
        customPaddingTop = AndroidUtils.pxToDp(configuration.getCustomPaddingTop());
        customPaddingBottom = AndroidUtils.pxToDp(configuration.getCustomPaddingBottom());
        paddingLeft = AndroidUtils.pxToDp(configuration.getPaddingLeft());
        paddingRight = AndroidUtils.pxToDp(configuration.getPaddingRight());
        paddingTop = AndroidUtils.pxToDp(configuration.getPaddingTop());
        paddingBottom = AndroidUtils.pxToDp(configuration.getPaddingBottom());
        animationType = configuration.getAnimationType();
        brightnessNone = configuration.isBrightnessNone();
        brightness = configuration.getBrightness();
        isFan = configuration.isFan();
    }

    /**
     * Builds an unsaved configuration with 18 sp text, a 10 dp line space and 15 dp side padding.
     * themeName stays null, so getTheme falls through to the first theme.
     */
    public static ConfigurationV2 getDefault(Context context) {

        ConfigurationV2 configuration = new ConfigurationV2();
        try {
            configuration.themes = Theme.getAllThemes(context);
            configuration.theme = configuration.themes.get(0);
        } catch (Exception e) {
            configuration.theme = Theme.getDefault();
        }
        configuration.nightTheme = Theme.getNightTheme();

        configuration.normalFontSize = 18;
        configuration.normalStrokeWidth = 0.5f;

        configuration.ttfPath = null;

        configuration.msgFontSize = 11;
        configuration.lineSpace = SPACE_SMALL;
        configuration.paddingLeft = SPACE_MIDDLE;
        configuration.paddingRight = SPACE_MIDDLE;
        configuration.paddingTop = SPACE_SMALL;
        configuration.paddingBottom = SPACE_SMALL;
        configuration.customLineSpace = configuration.lineSpace;
        // paragraphSpace is never assigned, so both it and customParagraphSpace start at 0 dp.
        configuration.customParagraphSpace = configuration.paragraphSpace;
        configuration.customPaddingLeft = configuration.paddingLeft;
        configuration.customPaddingRight = configuration.paddingRight;
        configuration.customPaddingTop = configuration.paddingTop;
        configuration.customPaddingBottom = configuration.paddingBottom;
        configuration.showHint = true;
        configuration.animationType = 2;
        configuration.brightnessNone = true;
        configuration.brightness = 0.5F;

        return configuration;
    }

    /**
     * Returns the defaults without saving when nothing is stored. A stored value that is neither
     * type fails the cast below with a ClassCastException.
     */
    public static ConfigurationV2 read(Context context) {
        ConfigurationV2 configuration;
        Object stored = Preferences.get("read_configuration");
        if (stored == null) {
            configuration = getDefault(context);
        } else if (stored instanceof Configuration) {
            configuration = new ConfigurationV2((Configuration) stored);
            Preferences.remove("read_configuration");
            configuration.save();
        } else {
            configuration = (ConfigurationV2) stored;
        }
        return configuration;
    }

    private void save() {
        Preferences.put("read_configuration", this);
    }

    /**
     * Converts the chosen dp value to pixels. For example, lineSpace -1 with customLineSpace 12
     * returns dpToPx(12), which is 36 at a density of 3.0.
     */
    public int getActualLineSpace() {
        return AndroidUtils.dpToPx(lineSpace == SPACE_CUSTOM ? customLineSpace : lineSpace);
    }

    /**
     * The float pixel size is truncated toward zero. For example, 11 sp at a scale of 2.75 is
     * 30.25, which becomes 30.
     */
    public int getActualMsgFontSize() {
        return (int) AndroidUtils.spToPx(msgFontSize);
    }

    public int getActualNormalFontSize() {
        return (int) AndroidUtils.spToPx(normalFontSize);
    }

    /**
     * The 0.5 sp default is 1.5 px at a scale of 3.0, which is cast to 1.
     */
    public int getActualNormalStrokeWidth() {
        return (int) AndroidUtils.spToPx(normalStrokeWidth);
    }

    /**
     * Like Configuration, padding switches to the custom values only through lineSpace, since no
     * separate padding mode is stored.
     */
    public int getActualPaddingBottom() {
        return AndroidUtils.dpToPx(lineSpace == SPACE_CUSTOM ? customPaddingBottom : paddingBottom);
    }

    public int getActualPaddingLeft() {
        return AndroidUtils.dpToPx(lineSpace == SPACE_CUSTOM ? customPaddingLeft : paddingLeft);
    }

    public int getActualPaddingRight() {
        return AndroidUtils.dpToPx(lineSpace == SPACE_CUSTOM ? customPaddingRight : paddingRight);
    }

    public int getActualPaddingTop() {
        return AndroidUtils.dpToPx(lineSpace == SPACE_CUSTOM ? customPaddingTop : paddingTop);
    }

    public int getActualParagraphSpace() {
        return AndroidUtils.dpToPx(lineSpace == SPACE_CUSTOM ? customParagraphSpace : paragraphSpace);
    }

    public int getAnimationType() {
        return animationType;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getCustomLineSpace() {
        return customLineSpace;
    }

    public float getCustomPaddingBottom() {
        return customPaddingBottom;
    }

    public float getCustomPaddingLeft() {
        return customPaddingLeft;
    }

    public float getCustomPaddingRight() {
        return customPaddingRight;
    }

    public float getCustomPaddingTop() {
        return customPaddingTop;
    }

    public float getCustomParagraphSpace() {
        return customParagraphSpace;
    }

    public Theme getCustomTheme() {
        if (customTheme == null)
            customTheme = Theme.getCustomTheme();
        return customTheme;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public Theme getNightTheme() {
        if (nightTheme == null)
            nightTheme = Theme.getNightTheme();
        return nightTheme;
    }

    public float getNormalFontSize() {
        return normalFontSize;
    }

    /**
     * The night flag is checked first, so choosing night overrides both the custom and the named
     * themes without changing themeName.
     */
    public Theme getTheme() {
        if (isNight) {
            return getNightTheme();
        } else {
            if (isCustomTheme()) {
                return getCustomTheme();
            } else {
                List<Theme> themes = getThemes();
                if (theme == null) {
                    // The loop variable hides the field, so the match is stored through
                    // this.theme. A null themeName never matches, because equals is called on each
                    // theme's name.
                    for (Theme theme : themes) {
                        if (theme.getName().equals(themeName)) {
                            this.theme = theme;
                            break;
                        }
                    }
                }
                // If no name matched, the first listed theme or Theme.getDefault() is cached in
                // theme. themeName is left unchanged.
                if (theme == null) {
                    try {
                        theme = themes.get(0);
                    } catch (Exception e) {
                        theme = Theme.getDefault();
                    }
                }
                return theme;
            }
        }
    }

    /**
     * Unlike Configuration.getThemes, this list does not include the custom theme, which is
     * reached through themeName and getCustomTheme instead.
     */
    public List<Theme> getThemes() {
        if (themes == null)
            themes = Theme.getAllThemes(AppManager.getInstance().getApplication());
        return themes;
    }

    public String getTtfPath() {
        return ttfPath;
    }

    public boolean isBrightnessNone() {
        return brightnessNone;
    }

    /**
     * Calling equals on the constant makes a null themeName give false rather than throw.
     */
    public boolean isCustomTheme() {
        return Theme.NAME_CUSTOM.equals(themeName);
    }

    public boolean isFan() {
        return isFan;
    }

    public boolean isNight() {
        return isNight;
    }

    public boolean isShowHint() {
        return showHint;
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
        save();
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        brightnessNone = false;
        save();
    }

    public void setBrightnessNone(boolean brightnessNone) {
        this.brightnessNone = brightnessNone;
        save();
    }

    public void setCustomLineSpace(float customLineSpace) {
        this.customLineSpace = customLineSpace;
        save();
    }

    public void setCustomPaddingBottom(float customPaddingBottom) {
        this.customPaddingBottom = customPaddingBottom;
        save();
    }

    /**
     * Sets both side paddings to the same dp value and saves once.
     */
    public void setCustomPaddingHorizontal(float customPaddingHorizontal) {
        this.customPaddingLeft = customPaddingHorizontal;
        this.customPaddingRight = customPaddingHorizontal;
        save();
    }

    public void setCustomPaddingLeft(float customPaddingLeft) {
        this.customPaddingLeft = customPaddingLeft;
        save();
    }

    public void setCustomPaddingRight(float customPaddingRight) {
        this.customPaddingRight = customPaddingRight;
        save();
    }

    public void setCustomPaddingTop(float customPaddingTop) {
        this.customPaddingTop = customPaddingTop;
        save();
    }

    public void setCustomParagraphSpace(float customParagraphSpace) {
        this.customParagraphSpace = customParagraphSpace;
        save();
    }

    public void setFan(boolean fan) {
        isFan = fan;
        save();
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
        save();
    }

    /**
     * Not saved, because isNight is transient and resets to false whenever the object is rebuilt
     * from storage.
     */
    public void setNight(boolean night) {
        isNight = night;
    }

    public void setNormalFontSize(float normalFontSize) {
        this.normalFontSize = normalFontSize;
        save();
    }

    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
        save();
    }

    /**
     * Leaves night mode and records the theme's name for later lookups. The theme must be
     * non-null, because getName is called on it.
     */
    public void setTheme(Theme theme) {
        isNight = false;
        this.theme = theme;
        themeName = theme.getName();
        save();
    }

    public void setTtfPath(String ttfPath) {
        this.ttfPath = ttfPath;
        save();
    }
}
