/*
 * A news channel with a name, an image and a YouTube video id; Serializable so it can travel in a
 * Bundle, and @Keep so its fields survive shrinking.
 */
package com.telvatro.radiolite.models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class NewsSource implements Serializable {

    private String name;
    private String image;
    private String videoId;

    public NewsSource() {
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    /**
     * The YouTube video that YouTubePlayerActivity embeds.
     */
    public String getVideoId() {
        return videoId;
    }
}
