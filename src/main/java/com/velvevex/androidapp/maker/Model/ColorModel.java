/*
 * Holds one color string and a flag for whether it is selected, both public and mutable.
 */
package com.velvevex.androidapp.maker.Model;

public class ColorModel {

    public String color;
    public boolean isSelected;

    public ColorModel(String color, boolean isSelected) {
        this.color = color;
        this.isSelected = isSelected;
    }

}
