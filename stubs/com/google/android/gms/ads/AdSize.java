package com.google.android.gms.ads;

/** Stand-in for the Google ad SDK's banner size, which cannot be had here. */
public enum AdSize {
    BANNER
}
