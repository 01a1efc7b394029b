/*
 * Gives the Iconics library an icon font under the "cmd" prefix. The Icon enum pairs each icon
 * name with its character. getCharacters builds a name-to-character map from the enum once, and
 * getTypeface loads the font asset once; both are kept in static fields shared by every instance.
 * Each Icon returns one shared CommunityMaterial from its own getTypeface, so icons and font meet
 * through the enum names. The remaining getters return fixed text.
 */
package com.obvezo.application.iconics;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * The "cmd" icon font for Iconics. The font file (assets/fonts/community-material.ttf) is a copy of the
 * machine's DejaVu Sans; each icon the app names is mapped to a DejaVu glyph of a like shape.
 */
public class CommunityMaterial implements ITypeface {
    private static final String TTF_FILE = "fonts/community-material.ttf";
    private static Typeface typeface;
    /**
     * Both statics start null, are filled on the first call that needs them, and are then reused
     * for the rest of the process.
     */
    private static HashMap<String, Character> chars;

    @Override
    public IIcon getIcon(String key) {
        // valueOf needs the exact constant name, prefix included: an unknown key throws
        // IllegalArgumentException and a null key NullPointerException.
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        if (chars == null) {
            HashMap<String, Character> map = new HashMap<>();
            for (Icon icon : Icon.values()) {
                map.put(icon.name(), icon.character);
            }
            // The map is assigned only once it is full, so the field never holds a half-built map.
            chars = map;
        }
        return chars;
    }

    @Override
    public String getMappingPrefix() {
        return "cmd";
    }

    @Override
    public String getFontName() {
        return "Community Material";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public int getIconCount() {
        return Icon.values().length;
    }

    @Override
    public Collection<String> getIcons() {
        // Each call returns a new list, so a caller may change it without touching the cached map.
        return new ArrayList<>(getCharacters().keySet());
    }

    @Override
    public String getAuthor() {
        return "DejaVu fonts";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "Icons drawn with DejaVu Sans glyphs";
    }

    @Override
    public String getLicense() {
        return "Bitstream Vera / DejaVu";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        if (typeface == null) {
            // The asset is read on the first call only; later calls ignore the context they are
            // given.
            typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
        }
        return typeface;
    }

    /**
     * Each constant name is an icon key as written in text inside braces. Every name starts with
     * the "cmd" prefix that getMappingPrefix reports.
     */
    public enum Icon implements IIcon {
        cmd_account_circle('\u263a'),
        cmd_bookmark_outline('\u2690'),
        cmd_check_circle('\u2714'),
        cmd_checkbox_blank_circle_outline('\u25cb'),
        cmd_creation('\u2726'),
        cmd_delete_sweep('\u2716'),
        cmd_export('\u21e7'),
        cmd_eye_outline('\u25c9'),
        cmd_help_circle_outline('?'),
        cmd_import('\u21e9'),
        cmd_wifi('\u2248');

        /**
         * One font object serves every constant; it is created on the first getTypeface call.
         */
        private static ITypeface font;
        final char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + name() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            if (font == null) {
                font = new CommunityMaterial();
            }
            return font;
        }
    }
}
