package com.zenvozo.kadastr.core.models.whatsnew;

/**
 * A text of a what's-new page with its colour.
 */
public class Title {

    private String text;

    private Color color;

    public String getText() {
        return text;
    }

    public Color getColor() {
        return color;
    }
}
