/*
 * Carries one gallery video's display data, or a date header row, as plain strings given to the
 * full constructor. After construction only the selected flag can change, through setSelected.
 */
package com.velvevex.androidapp.maker.Model;

import java.io.Serializable;

/**
 * One video, or a date header when videoPath is null (then only dateTaken is set). dateTaken, size
 * and duration are display strings. Serializable because it travels in Intents.
 */
public class VideoDetails implements Serializable {

    private String videoName;
    private String videoPath;
    private String dateTaken;
    private String size;
    private String duration;
    private boolean selected;

    /**
     * Leaves every string null and selected false, so by the class rule such an object reads as a
     * header with no date.
     */
    public VideoDetails() {
    }

    /**
     * Stores the arguments as given, without checks. A null videoPath here is what marks the
     * object as a header.
     */
    public VideoDetails(String videoName, String videoPath, String dateTaken, String size, String duration, boolean selected) {
        this.videoName = videoName;
        this.videoPath = videoPath;
        this.dateTaken = dateTaken;
        this.size = size;
        this.duration = duration;
        this.selected = selected;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getDateTaken() {
        return dateTaken;
    }

    public String getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
