package com.facebook.ads;

/** Stand-in for the Facebook ad SDK's banner size, which cannot be had here. */
public enum AdSize {
    BANNER_HEIGHT_50
}
