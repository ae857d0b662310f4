/*
 * Pairs a sticker's name with its drawable resource id. Both are fixed at construction, and only
 * the id is read back, through getSticker.
 */
package com.velvevex.androidapp.maker.Model;

/**
 * A built-in sticker: a name and the drawable that is shown in the row and added to the photo.
 */
public class StickerModel {

    String name;
    int sticker;

    public StickerModel(String name, int sticker) {
        this.name = name;
        this.sticker = sticker;
    }

    public int getSticker() {
        return sticker;
    }
}
