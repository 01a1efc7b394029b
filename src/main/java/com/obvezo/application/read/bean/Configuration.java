/*
 * Holds the reader's layout, font, brightness, animation and theme settings, with sizes kept in
 * pixels converted from sp/dp when the defaults are built. Every setter except setNight and
 * setThemes writes the whole object to Preferences under "read_configuration" right away. The
 * getActual* methods pick either the preset or the custom spacing and padding values, and the
 * choice depends only on lineSpace. Theme objects are transient and are rebuilt lazily: getTheme
 * resolves the day theme from themeIndex in the list built by getThemes, or returns the night
 * theme when the night flag is set.
 */
package com.obvezo.application.read.bean;

import android.content.Context;

import com.obvezo.app.Preferences;
import com.obvezo.application.AppManager;
import com.obvezo.utils.AndroidUtils;

import java.io.Serializable;
import java.util.List;

public class Configuration implements Serializable {
    private String ttfPath;
    private float normalFontSize;
    private float normalStrokeWidth;
    private float msgFontSize;
    private boolean isFan;
    private boolean brightnessNone;
    private float brightness;
    private int animationType;
    /**
     * Holds pixels, or the sentinel ConfigurationV2.SPACE_CUSTOM (-1). The int is widened to float
     * for that comparison, and the sentinel sends every getActual* method to the custom* fields,
     * including the padding ones.
     */
    private int lineSpace; // 行间距
    private float paragraphSpace; // 段落间距
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    /**
     * The custom* values are only reached through the getActual* methods while lineSpace holds the
     * custom sentinel. Otherwise they are kept but ignored.
     */
    private int customPaddingTop;
    private int customPaddingBottom;
    private int customPaddingRight;
    private int customPaddingLeft;
    private int customLineSpace; // 自定义行间距
    private float customParagraphSpace; // 自定义段落间距

    private boolean showHint;
    /**
     * Position in the list returned by getThemes. It is persisted in place of the theme object
     * itself.
     */
    private int themeIndex;
    /**
     * These fields are transient, so Java serialization leaves them out. A restored object starts
     * with isNight false and null themes, which the getters rebuild on demand.
     */
    private transient boolean isNight;
    private transient Theme theme;
    private transient Theme nightTheme;
    private transient List<Theme> themes;

    /**
     * Builds a fresh, unsaved configuration. Font sizes and spacing are converted to pixels now,
     * so the stored numbers depend on the density of the device that ran this.
     */
    public static Configuration getDefault(Context context) {

        Configuration configuration = new Configuration();
        // If loading the theme list fails or it is empty, the day theme falls back to
        // Theme.getDefault() and themes may stay null until getThemes builds it.
        try {
            configuration.themes = Theme.getAllThemes(context);
            configuration.theme = configuration.themes.get(0);
        } catch (Exception e) {
            configuration.theme = Theme.getDefault();
        }
        configuration.nightTheme = Theme.getNightTheme();

        // An 18 sp body font becomes 54 px at a scale of 3.0. That pixel value, not the sp value,
        // is what gets persisted.
        configuration.normalFontSize = AndroidUtils.spToPx(18);
        configuration.normalStrokeWidth = 2;

        configuration.ttfPath = null;

        configuration.msgFontSize = AndroidUtils.spToPx(11);
        configuration.lineSpace = AndroidUtils.dpToPx(10);
        configuration.paddingLeft = AndroidUtils.dpToPx(15);
        configuration.paddingRight = AndroidUtils.dpToPx(15);
        configuration.paddingTop = AndroidUtils.dpToPx(10);
        configuration.paddingBottom = AndroidUtils.dpToPx(10);
        // paragraphSpace is never assigned here, so it stays 0 and customParagraphSpace copies
        // that 0. The custom fields start equal to the presets, so switching to custom changes
        // nothing until they are edited.
        configuration.customLineSpace = configuration.lineSpace;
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
     * Saves the whole object under the same key on each change. Transient fields are not part of
     * what is written.
     */
    private void save() {
        Preferences.put("read_configuration", this);
    }

    /**
     * Returns customLineSpace when lineSpace is -1. For example, lineSpace -1 with customLineSpace
     * 30 gives 30, and lineSpace 30 gives 30 directly.
     */
    public int getActualLineSpace() {
        if (lineSpace == ConfigurationV2.SPACE_CUSTOM) {
            return customLineSpace;
        } else {
            return lineSpace;
        }
    }

    public int getActualPaddingBottom() {
        if (lineSpace == ConfigurationV2.SPACE_CUSTOM) {
            return customPaddingBottom;
        } else {
            return paddingBottom;
        }
    }

    public int getActualPaddingLeft() {
        if (lineSpace == ConfigurationV2.SPACE_CUSTOM) {
            return customPaddingLeft;
        } else {
            return paddingLeft;
        }
    }

    public int getActualPaddingRight() {
        if (lineSpace == ConfigurationV2.SPACE_CUSTOM) {
            return customPaddingRight;
        } else {
            return paddingRight;
        }
    }

    public int getActualPaddingTop() {
        if (lineSpace == ConfigurationV2.SPACE_CUSTOM) {
            return customPaddingTop;
        } else {
            return paddingTop;
        }
    }

    public float getActualParagraphSpace() {
        if (lineSpace == ConfigurationV2.SPACE_CUSTOM) {
            return customParagraphSpace;
        } else {
            return paragraphSpace;
        }
    }

    public int getAnimationType() {
        return animationType;
    }

    public float getBrightness() {
        return brightness;
    }

    public int getCustomLineSpace() {
        return customLineSpace;
    }

    public int getCustomPaddingBottom() {
        return customPaddingBottom;
    }

    public int getCustomPaddingLeft() {
        return customPaddingLeft;
    }

    public int getCustomPaddingRight() {
        return customPaddingRight;
    }

    public int getCustomPaddingTop() {
        return customPaddingTop;
    }

    public float getCustomParagraphSpace() {
        return customParagraphSpace;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    public float getMsgFontSize() {
        return msgFontSize;
    }

    public float getNormalFontSize() {
        return normalFontSize;
    }

    public float getNormalStrokeWidth() {
        return normalStrokeWidth;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    /**
     * Night mode wins over the chosen day theme. Both results are cached in the transient fields
     * after the first lookup.
     */
    public Theme getTheme() {
        if (isNight) {
            if (nightTheme == null)
                nightTheme = Theme.getNightTheme();
            return nightTheme;
        } else {
            if (theme == null)
                theme = getThemeInList();
            return theme;
        }
    }

    /**
     * Falls back in steps: the entry at themeIndex, then the first entry, then Theme.getDefault().
     * For example, an index of -1 or one past the end makes get throw, so entry 0 is used. This
     * method is package-visible so ConfigurationV2 can read the resolved theme during migration.
     */
    Theme getThemeInList() {
        List<Theme> themes = getThemes();
        Theme theme;
        try {
            theme = themes.get(themeIndex);
        } catch (Exception e) {
            try {
                theme = themes.get(0);
            } catch (Exception e2) {
                theme = Theme.getDefault();
            }
        }
        return theme;
    }

    /**
     * Builds the list on first use and appends the custom theme at its end. A list set by
     * getDefault or setThemes is used as given, without the custom theme being added.
     */
    public List<Theme> getThemes() {
        if (themes == null) {
            themes = Theme.getAllThemes(AppManager.getInstance().getApplication());
            themes.add(Theme.getCustomTheme());
        }
        return themes;
    }

    public String getTtfPath() {
        return ttfPath;
    }

    public boolean isBrightnessNone() {

        return brightnessNone;
    }

    public boolean isFan() {
        return isFan;
    }

    public boolean isShowHint() {
        return showHint;
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
        save();
    }

    /**
     * Setting an explicit brightness also turns off the brightnessNone flag. Both changes are
     * saved in a single write.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
        brightnessNone = false;
        save();
    }

    public void setBrightnessNone(boolean brightnessNone) {
        this.brightnessNone = brightnessNone;
        save();
    }

    public void setCustomLineSpace(int customLineSpace) {
        this.customLineSpace = customLineSpace;
        save();
    }

    public void setCustomPaddingBottom(int customPaddingBottom) {
        this.customPaddingBottom = customPaddingBottom;
        save();
    }

    public void setCustomPaddingLeft(int customPaddingLeft) {
        this.customPaddingLeft = customPaddingLeft;
        save();
    }

    public void setCustomPaddingRight(int customPaddingRight) {
        this.customPaddingRight = customPaddingRight;
        save();
    }

    public void setCustomPaddingTop(int customPaddingTop) {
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

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
        save();
    }

    public void setMsgFontSize(float msgFontSize) {
        this.msgFontSize = msgFontSize;
        save();
    }

    /**
     * Not saved, because isNight is transient and lives only for this object's lifetime.
     */
    public void setNight(boolean night) {
        isNight = night;
    }

    public void setNormalFontSize(float normalFontSize) {
        this.normalFontSize = normalFontSize;
        save();
    }

    public void setNormalStrokeWidth(float normalStrokeWidth) {
        this.normalStrokeWidth = normalStrokeWidth;
        save();
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
        save();
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
        save();
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
        save();
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        save();
    }

    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
        save();
    }

    /**
     * Leaves night mode and stores the theme's list position. If the theme is not in getThemes,
     * indexOf gives -1, so after a restore getThemeInList falls back to entry 0.
     */
    public void setTheme(Theme theme) {
        isNight = false;
        this.theme = theme;
        themeIndex = getThemes().indexOf(theme);
        save();
    }

    /**
     * Replaces the cached list without saving. A later getThemes returns this list exactly as
     * given.
     */
    public void setThemes(List<Theme> themes) {
        this.themes = themes;
    }

    public void setTtfPath(String ttfPath) {
        this.ttfPath = ttfPath;
        save();
    }
}
