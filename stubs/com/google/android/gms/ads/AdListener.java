/*
 * Stand-in for the ad service's AdListener (an ad service is not rebuilt here), with the member
 * the app overrides: onAdClosed(), called when the shown ad is closed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
