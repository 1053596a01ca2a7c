/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service that cannot
 * be reached here and is not served by the package registry. Every load fails with "no fill" (code 3),
 * delivered later on the main thread as the SDK does; no ad is ever shown or rewarded.
 * Only the members the app calls are here.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private MobileAds() {
    }

    /** Nothing is set up here: the listener is told, later on the main thread, with no adapters. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }
}
