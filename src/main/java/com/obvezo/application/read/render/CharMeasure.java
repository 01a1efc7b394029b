/*
 * Estimates how many bytes a character occupies in a text file's encoding and tests for line-break
 * characters. getCharWidth takes the first code point of a char array and chooses a rule by
 * encoding name, compared case-insensitively. The GB18030/GBK/GB2312 family uses hand-written code
 * point ranges plus the wideCharCodes set. UTF-8, UTF-16 and UTF-32 follow their standard byte
 * lengths, and any other name counts one byte per character. All state is the static set, filled
 * once when the class loads and only read afterwards.
 */
package com.obvezo.application.read.render;

import com.obvezo.application.read.ReadConstants;

import java.util.HashSet;
import java.util.Set;

public class CharMeasure {
    /**
     * Lists individual code points, outside the contiguous ranges tested in getCharWidth, that the
     * GBK-family branch counts as 2 bytes. Lookups box the int code point and match by Integer
     * equality. Adding a code point here changes only that branch's result, and only for code
     * points not already caught by the ranges.
     */
    private final static Set<Integer> wideCharCodes = new HashSet<>(186);

    static {
        wideCharCodes.add(0x00A4);
        wideCharCodes.add(0x00A7);
        wideCharCodes.add(0x00A8);
        wideCharCodes.add(0x00B0);
        wideCharCodes.add(0x00B1);
        wideCharCodes.add(0x00B7);
        wideCharCodes.add(0x00D7);
        wideCharCodes.add(0x00E0);
        wideCharCodes.add(0x00E1);
        wideCharCodes.add(0x00EC);
        wideCharCodes.add(0x00ED);
        wideCharCodes.add(0x00F2);
        wideCharCodes.add(0x00F3);
        wideCharCodes.add(0x00F7);
        wideCharCodes.add(0x00F9);
        wideCharCodes.add(0x00FA);
        wideCharCodes.add(0x00FC);
        wideCharCodes.add(0x0101);
        wideCharCodes.add(0x0113);
        wideCharCodes.add(0x011B);
        wideCharCodes.add(0x012B);
        wideCharCodes.add(0x0144);
        wideCharCodes.add(0x0148);
        wideCharCodes.add(0x014D);
        wideCharCodes.add(0x016B);
        wideCharCodes.add(0x01CE);
        wideCharCodes.add(0x01D0);
        wideCharCodes.add(0x01D2);
        wideCharCodes.add(0x01D4);
        wideCharCodes.add(0x01D6);
        wideCharCodes.add(0x01D8);
        wideCharCodes.add(0x01DA);
        wideCharCodes.add(0x01DC);
        wideCharCodes.add(0x01F9);
        wideCharCodes.add(0x0251);
        wideCharCodes.add(0x0261);
        wideCharCodes.add(0x02C7);
        wideCharCodes.add(0x02D9);
        wideCharCodes.add(0x0401);
        wideCharCodes.add(0x0451);
        wideCharCodes.add(0x2010);
        wideCharCodes.add(0x2018);
        wideCharCodes.add(0x2019);
        wideCharCodes.add(0x201C);
        wideCharCodes.add(0x201D);
        wideCharCodes.add(0x2025);
        wideCharCodes.add(0x2026);
        wideCharCodes.add(0x2030);
        wideCharCodes.add(0x2032);
        wideCharCodes.add(0x2033);
        wideCharCodes.add(0x2035);
        wideCharCodes.add(0x203B);
        wideCharCodes.add(0x20AC);
        wideCharCodes.add(0x2103);
        wideCharCodes.add(0x2105);
        wideCharCodes.add(0x2109);
        wideCharCodes.add(0x2116);
        wideCharCodes.add(0x2121);
        wideCharCodes.add(0x2208);
        wideCharCodes.add(0x220F);
        wideCharCodes.add(0x2211);
        wideCharCodes.add(0x2215);
        wideCharCodes.add(0x221A);
        wideCharCodes.add(0x2223);
        wideCharCodes.add(0x2225);
        wideCharCodes.add(0x222E);
        wideCharCodes.add(0x223D);
        wideCharCodes.add(0x2248);
        wideCharCodes.add(0x224C);
        wideCharCodes.add(0x2252);
        wideCharCodes.add(0x2260);
        wideCharCodes.add(0x2261);
        wideCharCodes.add(0x226E);
        wideCharCodes.add(0x226F);
        wideCharCodes.add(0x2295);
        wideCharCodes.add(0x2299);
        wideCharCodes.add(0x22A5);
        wideCharCodes.add(0x22BF);
        wideCharCodes.add(0x2312);
        wideCharCodes.add(0x25A0);
        wideCharCodes.add(0x25A1);
        wideCharCodes.add(0x25B2);
        wideCharCodes.add(0x25B3);
        wideCharCodes.add(0x25BC);
        wideCharCodes.add(0x25BD);
        wideCharCodes.add(0x25C6);
        wideCharCodes.add(0x25C7);
        wideCharCodes.add(0x25CB);
        wideCharCodes.add(0x25CE);
        wideCharCodes.add(0x25CF);
        wideCharCodes.add(0x2605);
        wideCharCodes.add(0x2606);
        wideCharCodes.add(0x2609);
        wideCharCodes.add(0x2640);
        wideCharCodes.add(0x2642);
        wideCharCodes.add(0x2E81);
        wideCharCodes.add(0x2E84);
        wideCharCodes.add(0x2E88);
        wideCharCodes.add(0x2E8B);
        wideCharCodes.add(0x2E8C);
        wideCharCodes.add(0x2E97);
        wideCharCodes.add(0x2EA7);
        wideCharCodes.add(0x2EAA);
        wideCharCodes.add(0x2EAE);
        wideCharCodes.add(0x2EB3);
        wideCharCodes.add(0x2EB6);
        wideCharCodes.add(0x2EB7);
        wideCharCodes.add(0x2EBB);
        wideCharCodes.add(0x2ECA);
        wideCharCodes.add(0x301D);
        wideCharCodes.add(0x301E);
        wideCharCodes.add(0x303E);
        wideCharCodes.add(0x3231);
        wideCharCodes.add(0x32A3);
        wideCharCodes.add(0x338E);
        wideCharCodes.add(0x338F);
        wideCharCodes.add(0x33A1);
        wideCharCodes.add(0x33C4);
        wideCharCodes.add(0x33CE);
        wideCharCodes.add(0x33D1);
        wideCharCodes.add(0x33D2);
        wideCharCodes.add(0x33D5);
        wideCharCodes.add(0x3447);
        wideCharCodes.add(0x3473);
        wideCharCodes.add(0x359E);
        wideCharCodes.add(0x360E);
        wideCharCodes.add(0x361A);
        wideCharCodes.add(0x3918);
        wideCharCodes.add(0x396E);
        wideCharCodes.add(0x39CF);
        wideCharCodes.add(0x39D0);
        wideCharCodes.add(0x39DF);
        wideCharCodes.add(0x3A73);
        wideCharCodes.add(0x3B4E);
        wideCharCodes.add(0x3C6E);
        wideCharCodes.add(0x3CE0);
        wideCharCodes.add(0x4056);
        wideCharCodes.add(0x415F);
        wideCharCodes.add(0x4337);
        wideCharCodes.add(0x43AC);
        wideCharCodes.add(0x43B1);
        wideCharCodes.add(0x43DD);
        wideCharCodes.add(0x44D6);
        wideCharCodes.add(0x464C);
        wideCharCodes.add(0x4661);
        wideCharCodes.add(0x4723);
        wideCharCodes.add(0x4729);
        wideCharCodes.add(0x477C);
        wideCharCodes.add(0x478D);
        wideCharCodes.add(0x4947);
        wideCharCodes.add(0x497A);
        wideCharCodes.add(0x497D);
        wideCharCodes.add(0x4982);
        wideCharCodes.add(0x4983);
        wideCharCodes.add(0x4985);
        wideCharCodes.add(0x4986);
        wideCharCodes.add(0x499B);
        wideCharCodes.add(0x499F);
        wideCharCodes.add(0x49B6);
        wideCharCodes.add(0x49B7);
        wideCharCodes.add(0x4C77);
        wideCharCodes.add(0x4DAE);
        wideCharCodes.add(0xE81E);
        wideCharCodes.add(0xE826);
        wideCharCodes.add(0xE82B);
        wideCharCodes.add(0xE82C);
        wideCharCodes.add(0xE831);
        wideCharCodes.add(0xE832);
        wideCharCodes.add(0xE83B);
        wideCharCodes.add(0xE843);
        wideCharCodes.add(0xE854);
        wideCharCodes.add(0xE855);
        wideCharCodes.add(0xE864);
        wideCharCodes.add(0xF92C);
        wideCharCodes.add(0xF979);
        wideCharCodes.add(0xF995);
        wideCharCodes.add(0xF9E7);
        wideCharCodes.add(0xF9F1);
        wideCharCodes.add(0xFA11);
        wideCharCodes.add(0xFA13);
        wideCharCodes.add(0xFA14);
        wideCharCodes.add(0xFA18);
        wideCharCodes.add(0xFA23);
        wideCharCodes.add(0xFA24);
        wideCharCodes.add(0xFE30);
        wideCharCodes.add(0xFE31);
    }

    // Number of bytes the character takes in the given encoding.
    public static int getCharWidth(final char[] chars, String encoding) {
        // Only the first code point counts. If the array starts with a valid surrogate pair, both
        // chars combine into one code point above 0xFFFF. An empty array makes codePointAt throw
        // IndexOutOfBoundsException, since index 0 is not below the limit 0.
        int charCode = Character.codePointAt(chars, 0, chars.length);

        // A null encoding fails every equalsIgnoreCase here and below, so it falls through to the
        // final return of 1.
        if (ReadConstants.GB18030.equalsIgnoreCase(encoding) || "gbk".equalsIgnoreCase(encoding) || "gb2312".equalsIgnoreCase(encoding)) {
            // ASCII (0 to 127) is one byte in this family.
            if (charCode <= 127) {
                return 1;
            } else if ((charCode >= 0x00E8 && charCode <= 0x00EA) ||
                    (charCode >= 0x02C9 && charCode <= 0x02CB) ||
                    (charCode >= 0x0391 && charCode <= 0x03A1) ||
                    (charCode >= 0x03A3 && charCode <= 0x03A9) ||
                    (charCode >= 0x03B1 && charCode <= 0x03C1) ||
                    (charCode >= 0x03C3 && charCode <= 0x03C9) ||
                    (charCode >= 0x0410 && charCode <= 0x044F) ||
                    (charCode >= 0x2013 && charCode <= 0x2016) ||
                    (charCode >= 0x2160 && charCode <= 0x216B) ||
                    (charCode >= 0x2170 && charCode <= 0x2179) ||
                    (charCode >= 0x2190 && charCode <= 0x2193) ||
                    (charCode >= 0x2196 && charCode <= 0x2199) ||
                    (charCode >= 0x221D && charCode <= 0x2220) ||
                    (charCode >= 0x2227 && charCode <= 0x222B) ||
                    (charCode >= 0x2234 && charCode <= 0x2237) ||
                    (charCode >= 0x2264 && charCode <= 0x2267) ||
                    (charCode >= 0x2460 && charCode <= 0x2469) ||
                    (charCode >= 0x2474 && charCode <= 0x249B) ||
                    (charCode >= 0x2500 && charCode <= 0x254B) ||
                    (charCode >= 0x2550 && charCode <= 0x2573) ||
                    (charCode >= 0x2581 && charCode <= 0x258F) ||
                    (charCode >= 0x2593 && charCode <= 0x2595) ||
                    (charCode >= 0x25E2 && charCode <= 0x25E5) ||
                    (charCode >= 0x2FF0 && charCode <= 0x2FFB) ||
                    (charCode >= 0x3000 && charCode <= 0x3003) ||
                    (charCode >= 0x3005 && charCode <= 0x3017) ||
                    (charCode >= 0x3021 && charCode <= 0x3029) ||
                    (charCode >= 0x3041 && charCode <= 0x3093) ||
                    (charCode >= 0x309B && charCode <= 0x309E) ||
                    (charCode >= 0x30A1 && charCode <= 0x30F6) ||
                    (charCode >= 0x30FC && charCode <= 0x30FE) ||
                    (charCode >= 0x3105 && charCode <= 0x3129) ||
                    (charCode >= 0x3220 && charCode <= 0x3229) ||
                    (charCode >= 0x339C && charCode <= 0x339E) ||
                    (charCode >= 0x4C9F && charCode <= 0x4CA3) ||
                    (charCode >= 0x4D13 && charCode <= 0x4D19) ||
                    (charCode >= 0x4E00 && charCode <= 0x9FA5) ||
                    (charCode >= 0xE000 && charCode <= 0xE76B) ||
                    (charCode >= 0xE76D && charCode <= 0xE7C7) ||
                    (charCode >= 0xE7C9 && charCode <= 0xE7E6) ||
                    (charCode >= 0xE7F4 && charCode <= 0xE814) ||
                    (charCode >= 0xE816 && charCode <= 0xE818) ||
                    (charCode >= 0xFA0C && charCode <= 0xFA0F) ||
                    (charCode >= 0xFA1F && charCode <= 0xFA21) ||
                    (charCode >= 0xFA27 && charCode <= 0xFA29) ||
                    (charCode >= 0xFE33 && charCode <= 0xFE44) ||
                    (charCode >= 0xFE49 && charCode <= 0xFE52) ||
                    (charCode >= 0xFE54 && charCode <= 0xFE57) ||
                    (charCode >= 0xFE59 && charCode <= 0xFE66) ||
                    (charCode >= 0xFE68 && charCode <= 0xFE6B) ||
                    (charCode >= 0xFF01 && charCode <= 0xFF5E) ||
                    (charCode >= 0xFFE0 && charCode <= 0xFFE5) ||
                    wideCharCodes.contains(charCode)
            ) {
                // Any code point in one of the ranges above or in wideCharCodes counts as 2 bytes.
                // For example, 0x4E2D lies inside 0x4E00–0x9FA5, so it returns 2.
                return 2;
            } else {
                // Every other non-ASCII code point counts as 4. For example, 0x00E5 is in no range
                // and not in the set, so it returns 4.
                return 4;
            }
        } else if (ReadConstants.UTF_8.equalsIgnoreCase(encoding)) {
            // UTF-8 limits: 127 (0x7F) is the largest one-byte value, 2047 (0x7FF) the largest
            // two-byte value, and 1114111 (0x10FFFF) the largest code point.
            if (charCode <= 127) {
                return 1;
            } else if (charCode <= 2047) {
                return 2;
            } else if (charCode <= 55295) {
                // 55295 is 0xD7FF, the last value before the surrogate block. For example, 0x4E2D
                // (19968) lands here and returns 3.
                return 3;
            } else if (charCode <= 1114111) {
                if (charCode <= 65535) {
                    // Covers 0xD800–0xFFFF. codePointAt returns an unpaired surrogate as its own
                    // value, so a lone surrogate also counts as 3 here.
                    return 3;
                }
                // Code points from 0x10000 to 0x10FFFF, such as 0x1F600, need 4 bytes in UTF-8.
                return 4;
            } else {
                // codePointAt never returns a value above 0x10FFFF, so this branch cannot be
                // reached with real input.
                throw new IllegalStateException("Impossible!");
            }
        } else if (ReadConstants.UTF_16LE.equalsIgnoreCase(encoding) || ReadConstants.UTF_16BE.equalsIgnoreCase(encoding)) {
            // Both byte orders give the same count: one 16-bit unit (2 bytes) below 0x10000, and a
            // surrogate pair (4 bytes) at or above it.
            if (charCode < 65536)
                return 2;
            return 4;
        } else if (ReadConstants.UTF_32LE.equalsIgnoreCase(encoding) || ReadConstants.UTF_32BE.equalsIgnoreCase(encoding)) {
            // UTF-32 stores every code point in 4 bytes regardless of value.
            return 4;
        }
        // Any encoding name not matched above, including null, is counted as one byte per
        // character.
        return 1;
    }

    public static boolean isLineBreak(byte c) {
        // The byte widens to int, and the comparison is against carriage return (13) and line feed
        // (10).
        return c == '\r' || c == '\n';
    }

    public static boolean isLineBreak(char c) {
        return c == '\r' || c == '\n';
    }

    public static boolean isLineBreak(char[] chars) {
        // True only for a one-element array holding CR or LF, so a two-char array such as CR
        // followed by LF returns false. The length check also stops an empty array from reaching
        // chars[0].
        return chars.length == 1 && isLineBreak(chars[0]);
    }
}
