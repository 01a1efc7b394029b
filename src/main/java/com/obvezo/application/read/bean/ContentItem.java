/*
 * A plain mutable holder. When content is an ErrorTextBlock or ReloadLink, TextElement shows that
 * object's text instead of the text field.
 */
package com.obvezo.application.read.bean;

import com.obvezo.application.read.link.LinkItem;

/**
 * One unit of laid-out content: a word, a character, an image or an error-page block. position is
 * the offset of its first character in its chapter (bytes for text books, chars for pub books).
 */
public class ContentItem {
    public int position;
    public String text;
    public LinkItem link;
    public Object content;
    public ContentTag tag;
    public int index;
}
