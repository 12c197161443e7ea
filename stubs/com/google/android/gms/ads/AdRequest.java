// Stand-in for AdMob's AdRequest (an ad service; not rebuilt here): an empty request for the placeholder AdView. Written for this project.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
