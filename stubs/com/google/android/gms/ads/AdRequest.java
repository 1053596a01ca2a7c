/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service that cannot
 * be reached here and is not served by the package registry. Every load fails with "no fill" (code 3),
 * delivered later on the main thread as the SDK does; no ad is ever shown or rewarded.
 * Only the members the app calls are here.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
