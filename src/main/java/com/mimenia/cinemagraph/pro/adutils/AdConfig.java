/*
 * Holds one ad placement's settings as read by Gson: each field comes from the JSON key in its
 * SerializedName annotation, and the getters return the raw strings unparsed.
 */
package com.mimenia.cinemagraph.pro.adutils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdConfig {
    @SerializedName("google_id")
    @Expose
    private String googleId;

    @SerializedName("facebook_id")
    @Expose
    private String facebookId;
    @SerializedName("placement_name")
    @Expose
    private String placementName;
    /**
     * Kept as a string from the "show" key; when the key is absent, Gson leaves it null.
     */
    @SerializedName("show")
    @Expose
    private String showType;

    public String getFacebookId() {
        return facebookId;
    }

    public String getGoogleId() {
        return googleId;
    }

    public String getPlacementName() {
        return placementName;
    }

    public String getShowType() {
        return showType;
    }
}
