/*
 * Lists file kinds the reader recognises and maps a filename's extension to one of them, ignoring
 * case.
 */
package com.obvezo.application.read.bean;

import com.obvezo.utils.FileUtils;

public enum  FormatType {
    IPUB, TXT, EPUB, UMD, PDF, AZW, MOBI, AZW3, DOC, DOCX, DJVU, CHM,
    ZIP, RAR, JPEG, PNG, JPG, GIF, XLS, XLSX, HTM, HTML, XHTML, TTF,
    UNKNOW;

    /**
     * Lowercase extension names built from the constants. MOBI appears twice, giving seven
     * entries.
     */
    public static String[] SUPPORTS = {TXT.name().toLowerCase(), EPUB.name().toLowerCase(),
            MOBI.name().toLowerCase(), UMD.name().toLowerCase(),
            AZW.name().toLowerCase(), MOBI.name().toLowerCase(),
            AZW3.name().toLowerCase()};

    /**
     * Only epub, azw, azw3, mobi, txt and umd are mapped. Any other or missing extension returns
     * null rather than UNKNOW.
     */
    public static FormatType getFormatType(String filename) {
        String seq = FileUtils.getExtension(filename);
        FormatType format = null;
        if (EPUB.name().equalsIgnoreCase(seq))
            format = EPUB;
        else if (AZW.name().equalsIgnoreCase(seq))
            format = AZW;
        else if (AZW3.name().equalsIgnoreCase(seq))
            format = AZW3;
        else if (MOBI.name().equalsIgnoreCase(seq))
            format = MOBI;
        else if (TXT.name().equalsIgnoreCase(seq))
            format = TXT;
        else if (UMD.name().equalsIgnoreCase(seq))
            format = UMD;
        return format;
    }

    /**
     * Takes a format name, not a filename, and accepts its own set: IPUB and PDF are included
     * here, while AZW is not.
     */
    public static boolean isSupportedFormat(String format) {
        return IPUB.name().equalsIgnoreCase(format)
                || TXT.name().equalsIgnoreCase(format)
                || EPUB.name().equalsIgnoreCase(format)
                || UMD.name().equalsIgnoreCase(format)
                || PDF.name().equalsIgnoreCase(format)
                || MOBI.name().equalsIgnoreCase(format)
                || AZW3.name().equalsIgnoreCase(format);
    }
}
