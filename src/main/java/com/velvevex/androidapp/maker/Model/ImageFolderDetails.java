/*
 * Pairs a folder name with the list it was given. The list is stored and returned without copying,
 * so changes made by the caller or through getListImage are seen by both.
 */
package com.velvevex.androidapp.maker.Model;

import java.util.ArrayList;

/**
 * A folder of images: its name and its images, newest first. getListImage returns the live list,
 * which deletes and renames change in place.
 */
public class ImageFolderDetails {

    private String folderName;
    private ArrayList<ImageDetails> listImage;

    public ImageFolderDetails(String folderName, ArrayList<ImageDetails> listImage) {
        this.folderName = folderName;
        this.listImage = listImage;
    }

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<ImageDetails> getListImage() {
        return listImage;
    }
}
