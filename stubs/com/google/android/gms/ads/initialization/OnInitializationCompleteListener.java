/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), an ad service that cannot
 * be reached here and is not served by the package registry. Every load fails with "no fill" (code 3),
 * delivered later on the main thread as the SDK does; no ad is ever shown or rewarded.
 * Only the members the app calls are here.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
