package com.google.android.gms.ads;

/** Stand-in for the Google ad SDK's full-screen callback, which cannot be had here. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
