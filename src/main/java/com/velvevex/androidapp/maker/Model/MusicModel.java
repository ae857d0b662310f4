/*
 * Holds a track's file path and artist, both fixed at construction; either is null if the caller
 * passed null.
 */
package com.velvevex.androidapp.maker.Model;

/**
 * One music track: its file path and artist.
 */
public class MusicModel {

    private String path;
    private String artist;

    public MusicModel(String path, String artist) {
        this.path = path;
        this.artist = artist;
    }

    public String getPath() {
        return path;
    }

    public String getArtist() {
        return artist;
    }
}
