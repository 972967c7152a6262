package com.google.android.gms.ads;

/** Stand-in for the Google ad SDK's error, which cannot be had here. */
public class AdError {
    private final String message;

    /**
     * Takes only a message, while the Google ad SDK's AdError also takes a code and a domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
