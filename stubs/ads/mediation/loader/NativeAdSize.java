package ads.mediation.loader;

/** Stand-in for the ad network SDK, which cannot be had here: it never has an ad. Sizes a native ad can take. */
public enum NativeAdSize {
    SMALL, MEDIUM, BIG
}
