/*
 * A single background colour fixed at construction. The private constructor leaves the Builder as
 * the only way to create one, and build always returns the same colour.
 */
package com.selletra.lagunostalgia.backing;

/**
 * The look of a TemplateView. The song lists build it with the Builder's defaults only: the
 * template's plain background.
 */
public class TemplateStyle {

    private final int mainBackgroundColor;

    private TemplateStyle(int mainBackgroundColor) {
        this.mainBackgroundColor = mainBackgroundColor;
    }

    public int getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {
        public TemplateStyle build() {
            return new TemplateStyle(0xFFFFD54F);
        }
    }
}
