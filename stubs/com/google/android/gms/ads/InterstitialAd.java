/*
 * Stand-in for the ad service's InterstitialAd (an ad service is not rebuilt here). A request
 * marks the ad loaded; showing it closes it at once by posting the listener's close callback B()
 * to the main thread, and the ad must be requested again before it shows again.
 * Members as the app calls them: f(adUnitId), c(request) to load, b() is loaded, i() to show,
 * d(listener).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private String adUnitId;
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void f(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void c(AdRequest request) {
        loaded = adUnitId != null;
    }

    public boolean b() {
        return loaded;
    }

    public void d(AdListener listener) {
        this.listener = listener;
    }

    public void i() {
        if (!loaded)
            return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.B();
            }
        });
    }
}
