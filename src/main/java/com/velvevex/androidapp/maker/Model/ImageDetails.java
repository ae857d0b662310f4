/*
 * Holds a single image path; the no-argument constructor leaves the path null until setImagePath
 * is called.
 */
package com.velvevex.androidapp.maker.Model;

/**
 * One image on the device, by its absolute path. The path is mutable because a rename updates the
 * cached entry in place.
 */
public class ImageDetails {

    private String imagePath;

    public ImageDetails() {
    }

    public ImageDetails(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
