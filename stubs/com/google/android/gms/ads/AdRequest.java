/*
 * Stand-in for the ad service's AdRequest and its Builder (an ad service is not rebuilt here):
 * Builder.build() builds a request.
 */
package com.google.android.gms.ads;

public class AdRequest {

    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
