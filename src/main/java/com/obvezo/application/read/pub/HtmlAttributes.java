/*
 * Sorts raw HTML tags for the pub reader and gives layout facts about them. isAcceptedTag parses a
 * TagRaw's content into a lower-case name and a type. isKnownTag tests that name against the
 * block-tag set, and getLeadingSpace and isIndented give the spacing for a group that starts
 * there. getAttribute pulls one attribute value out of the same content. Every member is static,
 * and the only shared state is the two fixed tag sets.
 */
package com.obvezo.application.read.pub;

import com.obvezo.application.read.bean.TagRaw;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the pub reader knows about HTML tags: which it keeps, which start a new group of lines,
 * their attributes and the space above them.
 */
public class HtmlAttributes {

    /** Block tags: each one begins a new group of lines. */
    private static final Set<String> KNOWN_TAGS = new HashSet<>(Arrays.asList("html", "head", "title", "body",
            "p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "br", "hr", "img", "svg", "li", "ul", "ol", "dl", "dt", "dd",
            "blockquote", "pre", "table", "tr", "section", "article", "header", "footer", "center"));

    /** Tags that never have an end tag in HTML. */
    private static final Set<String> VOID_TAGS = new HashSet<>(Arrays.asList("br", "hr", "img", "meta", "link",
            "input", "col", "area", "base", "param", "wbr", "image"));

    /**
     * Fills the tag's name and type (0 self-closing, 1 start, 2 end) from its content. Declarations,
     * processing instructions and doctypes are not kept.
     */
    public static boolean isAcceptedTag(TagRaw tag) {
        String content = tag.tagContent;
        // Comments, doctypes and processing instructions start with "!" or "?". They are rejected
        // before any field is written, so a false result leaves the tag unchanged.
        if (content == null || content.isEmpty() || content.startsWith("!") || content.startsWith("?")) {
            return false;
        }
        // The type starts as a start tag. A leading slash makes it an end tag, and a trailing
        // slash makes it self-closing: "/p" gives type 2 and "br/" gives type 0.
        int type = 1;
        if (content.startsWith("/")) {
            type = 2;
            content = content.substring(1).trim();
        } else if (content.endsWith("/")) {
            type = 0;
            content = content.substring(0, content.length() - 1);
        }
        int end = 0;
        // The name ends at the first whitespace or slash, so "img src=a.png" yields "img".
        while (end < content.length() && !Character.isWhitespace(content.charAt(end)) && content.charAt(end) != '/') {
            end++;
        }
        // A start tag whose content begins with whitespace, or a bare "/", leaves an empty name
        // and is rejected. End-tag content was trimmed, so "/ p" still yields "p".
        if (end == 0) {
            return false;
        }
        String name = content.substring(0, end).toLowerCase(Locale.ROOT);
        // A void tag written without a slash, such as "<br>", becomes self-closing, so no end tag
        // is expected. An end tag with a void name keeps type 2.
        if (type == 1 && VOID_TAGS.contains(name)) {
            type = 0;
        }
        tag.tagName = name;
        tag.type = type;
        return true;
    }

    public static boolean isKnownTag(String tagName) {
        return KNOWN_TAGS.contains(tagName);
    }

    /**
     * The value of an attribute in a tag's content, quoted or not; null when it is absent.
     */
    public static String getAttribute(String name, String tagContent) {
        if (tagContent == null) {
            return null;
        }
        // The name must follow the start or whitespace, so looking up "src" does not match
        // "data-src". The value is double-quoted, single-quoted, or runs to whitespace or ">". The
        // pattern is compiled on every call.
        Matcher m = Pattern.compile("(?:^|\\s)" + Pattern.quote(name) + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
                Pattern.CASE_INSENSITIVE).matcher(tagContent);
        if (!m.find()) {
            return null;
        }
        // Only one of the three groups matches. An empty quoted value such as alt="" returns ""
        // rather than null.
        return m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
    }

    /**
     * Space above a group: a paragraph space, and a line more above a heading.
     */
    public static float getLeadingSpace(String tagName, int lineSpace, float paragraphSpace) {
        // Any two-character name that is "h" plus a digit counts as a heading. With lineSpace 20
        // and paragraphSpace 12.5, "h2" gets 32.5 and "p" gets 12.5.
        if (tagName != null && tagName.length() == 2 && tagName.charAt(0) == 'h' && Character.isDigit(tagName.charAt(1))) {
            return paragraphSpace + lineSpace;
        }
        return paragraphSpace;
    }

    /**
     * Paragraphs start with an indent.
     */
    public static boolean isIndented(String tagName) {
        // A null name is not indented.
        return "p".equals(tagName);
    }
}
