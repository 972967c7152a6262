package com.google.android.gms.ads;

/** Stand-in for the Google ad SDK's load error, which cannot be had here. */
public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
