/*
 * Groups videos under one folder name. The list reference is kept, not copied, so it is shared
 * with whoever built it.
 */
package com.velvevex.androidapp.maker.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A folder of videos: its name and its videos, newest first. getListVideo returns the live list.
 * Serializable because it travels in Intents.
 */
public class VideoFolderDetails implements Serializable {

    private String folderName;
    private ArrayList<VideoDetails> listVideo;

    /**
     * Keeps the caller's list as it is. Nothing here sorts it, so the newest-first order is the
     * caller's job.
     */
    public VideoFolderDetails(String folderName, ArrayList<VideoDetails> listVideo) {
        this.folderName = folderName;
        this.listVideo = listVideo;
    }

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<VideoDetails> getListVideo() {
        return listVideo;
    }
}
