/*
 * Holds only its text, which TextElement shows when a ContentItem carries this block.
 */
package com.obvezo.application.read.element;

/**
 * The message line of the error page.
 */
public class ErrorTextBlock {

    public final String text;

    public ErrorTextBlock(String text) {
        this.text = text;
    }
}
