/*
 * Reads values from jsoup elements with a compact rule string of the form delimiter, selector,
 * delimiter, index, delimiter, attribute. The rule is split into a CSS selector, a match index and
 * an attribute spec. The selector picks the nth matching element, and the attribute spec says
 * whether to read its text, an attribute, an absolute URL, a value from the whole document or a
 * regex capture.
 */
package com.obvezo.application.ui.read.net;

import android.text.TextUtils;

import com.obvezo.application.read.read.BookException;

import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Element;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 选择器解析.
 */
public class SelectorParser {

    private static class SelectorSpec {
        public String selector;
        public int index;
        public String attr;

        public SelectorSpec(final String selector, final int index, final String attr) {
            this.selector = selector;
            this.index = index;
            this.attr = attr;
        }
    }

    private static SelectorSpec parseSpec(final String selector) {
        // @[selector]@[index]@[attr]
        final String delimiter = selector.substring(0, 1);
        final String content = selector.substring(1, selector.length());
        final int ruleSelectorEndPos = content.indexOf(delimiter);
        final int ruleIndexStartPos = ruleSelectorEndPos + 1;
        final int ruleIndexEndPos = content.indexOf(delimiter, ruleIndexStartPos);

        final int ruleAttrStartPos = ruleIndexEndPos + 1;
        final int ruleAttrEndPos = content.indexOf(delimiter, ruleAttrStartPos);
        if (ruleSelectorEndPos == -1 || ruleIndexEndPos == -1 || ruleAttrEndPos != -1)
            throw new BookException("选择器格式错误, 请遵循格式: @[selector]@[index]@[attr]");
        final String ruleSelector = content.substring(0, ruleSelectorEndPos).trim();
        int ruleIndex = 0;
        final String ruleIndexStr = content.substring(ruleIndexStartPos, ruleIndexEndPos);
        try {
            if (!TextUtils.isEmpty(ruleIndexStr))
                ruleIndex = Integer.parseInt(ruleIndexStr);
        } catch (NumberFormatException e) {
            throw new BookException("index 必须是一个数字");
        }
        final String ruleAttr = content.substring(ruleAttrStartPos, content.length());
        return new SelectorSpec(ruleSelector, ruleIndex, ruleAttr);
    }

    private static String extractByRegex(final String text, final String regex) {
        if (TextUtils.isEmpty(regex))
            return text;
        final Pattern p = Pattern.compile(regex);
        final Matcher matcher = p.matcher(text);
        // Returns capture group 1 of the first match, trimmed, so the regex needs a group; no
        // match gives null. Example: text "Author: Tom" with regex :\s*(\w+) gives "Tom".
        if (matcher.find())
            return matcher.group(1).trim();
        return null;
    }

    public static String extractValue(final Element parent, final String selector) {
        if (TextUtils.isEmpty(selector))
            return null;

        final SelectorSpec ruleSpec = parseSpec(selector);
        Element el = selectNth(parent, ruleSpec.selector, ruleSpec.index);
        return readAttribute(el, ruleSpec.attr);
    }

    /**
     * An empty selector returns the element itself; an out-of-range index, or a selector jsoup
     * rejects, gives null, which readAttribute passes on as null.
     */
    private static Element selectNth(final Element el, final String selector, final int index) {
        if (TextUtils.isEmpty(selector))
            return el;
        try {
            return el.select(selector).get(index);
        } catch (Exception ignored) {
            return null;
        }
    }

    public static Element selectElement(final Element el, final String selector) {
        final SelectorSpec ruleSpec = parseSpec(selector);
        return selectNth(el, ruleSpec.selector, ruleSpec.index);
    }

    /**
     * Order matters: a non-empty attribute named by the whole spec wins. Next, abs: gives the
     * absolute URL of the named attribute, own: runs a nested rule on the owning document, a
     * leading colon applies a regex to the text, and name:regex applies it to that attribute.
     * Anything else, such as a missing plain attribute, returns an empty string.
     */
    private static String readAttribute(final Element el, final String attr) {
        if (el == null)
            return null;

        if (TextUtils.isEmpty(attr))
            return el.text();

        final Attributes attrs = el.attributes();
        String attrVal = attrs.get(attr);
        int colonPos = attr.indexOf(":");
        if (attrVal.length() > 0)
            return attrVal;
        else if (attr.toLowerCase().startsWith("abs:")) {
            String name = attr.substring("abs:".length());
            return el.absUrl(name);
        } else if (attr.toLowerCase().startsWith("own:")) {
            // The nested rule is parsed again by parseSpec and the outer spec may not contain the
            // outer delimiter, so the nested rule must use another delimiter: "@div@0@own:#h1#0#"
            // works.
            String spec = attr.substring("own:".length());
            final Element owner = el.ownerDocument();
            return extractValue(owner, spec);
        } else if (colonPos == 0) {
            // regex applied to the element's own content
            return extractByRegex(el.text(), attr.substring(1));
        } else if (colonPos > 0) {
            // regex applied to the named attribute's value
            String name = attr.substring(0, colonPos);
            return extractByRegex(attrs.get(name), attr.substring(colonPos + 1));
        } else
            return "";
    }
}
