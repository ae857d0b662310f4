/*
 * Holds three values fixed at construction; only the two drawable resource ids can be read back.
 */
package com.velvevex.androidapp.maker.Model;

/**
 * A built-in background: its drawable and an optional overlay drawn over the cut-out (0 means no
 * overlay).
 */
public class BackgroundModel {

    String name;
    int background;
    int overlay;

    public BackgroundModel(String name, int background, int overlay) {
        this.name = name;
        this.background = background;
        this.overlay = overlay;
    }

    public int getBackground() {
        return background;
    }

    public int getOverlay() {
        return overlay;
    }
}
