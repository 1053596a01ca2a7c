/*
 * Stand-in for the Google Cast framework (com.google.android.gms:play-services-cast-framework), which
 * finds and drives cast devices on the network: no such device can be had here, and the library works
 * only through Google Play services on a device. There is never a cast device nor a session. Only the
 * members the app calls are here.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class MediaMetadata {

    private final int mediaType;
    private final Bundle values = new Bundle();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }
}
