/*
 * Holds one font string and a flag for whether it is selected, both public and mutable.
 */
package com.velvevex.androidapp.maker.Model;

public class FontModel {

    public String font;
    public boolean isSelected;

    public FontModel(String font, boolean isSelected) {
        this.font = font;
        this.isSelected = isSelected;
    }

}
