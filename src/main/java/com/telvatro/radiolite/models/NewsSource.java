package com.telvatro.radiolite.models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class NewsSource implements Serializable {

    private String name;
    private String image;

    public NewsSource() {
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
