package com.google.android.gms.ads;

/** Stand-in for the Google ad SDK's request, which cannot be had here. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
