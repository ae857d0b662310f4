/*
 * A style object with no options: the builder holds nothing, and the private constructor makes
 * build() the only way to get one.
 */
package com.velvevex.androidapp.maker.Common;

/**
 * Styling for TemplateView. The app only uses the default style (new Builder().build()), which
 * leaves the template's layout as it is.
 */
public class NativeTemplateStyle {

    private NativeTemplateStyle() {
    }

    public static class Builder {

        public Builder() {
        }

        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
