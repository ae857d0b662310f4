/*
 * Holds every field of one search hit exactly as passed to the constructor, which takes them in
 * the order the fields are declared. Only the two image URLs can be read back: getWebformatURL
 * gives the web-format image and getLargeImageURL the large one. All the other fields are stored
 * without a getter.
 */
package com.velvevex.androidapp.maker.Model;

/**
 * One hit of the Pixabay image search, with the fields of its JSON object in the API's order.
 */
public class PixaBayModel {

    private int id;
    private String pageURL;
    private String type;
    private String tags;
    private String previewURL;
    private int previewWidth;
    private int previewHeight;
    private String webformatURL;
    private int webformatWidth;
    private int webformatHeight;
    private String largeImageURL;
    private int imageWidth;
    private int imageHeight;
    private int imageSize;
    private int views;
    private int downloads;
    private int favorites;
    private int likes;
    private int comments;
    private int user_id;
    private String user;
    private String userImageURL;

    /**
     * Twenty-two positional arguments of only two types mean that swapping two neighbouring ints
     * or strings at the call site still compiles, so the order there must match this one.
     */
    public PixaBayModel(int id, String pageURL, String type, String tags, String previewURL, int previewWidth, int previewHeight, String webformatURL, int webformatWidth, int webformatHeight, String largeImageURL, int imageWidth, int imageHeight, int imageSize, int views, int downloads, int favorites, int likes, int comments, int user_id, String user, String userImageURL) {
        this.id = id;
        this.pageURL = pageURL;
        this.type = type;
        this.tags = tags;
        this.previewURL = previewURL;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.webformatURL = webformatURL;
        this.webformatWidth = webformatWidth;
        this.webformatHeight = webformatHeight;
        this.largeImageURL = largeImageURL;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageSize = imageSize;
        this.views = views;
        this.downloads = downloads;
        this.favorites = favorites;
        this.likes = likes;
        this.comments = comments;
        this.user_id = user_id;
        this.user = user;
        this.userImageURL = userImageURL;
    }

    /**
     * Returns the URL as given to the constructor; it is null if the response had none.
     */
    public String getWebformatURL() {
        return webformatURL;
    }

    public String getLargeImageURL() {
        return largeImageURL;
    }
}
