/*
 * Holds the ad unit id of each placement in static fields that setup fills from the JSON stored in
 * preferences. Each call overwrites only the placements present in the config and leaves the rest
 * as they were.
 */
package com.mimenia.cinemagraph.pro.adutils;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mimenia.cinemagraph.pro.PreferenceHelper;

/**
 * The ad ids of each placement, filled from the stored ad config: a JSON array of AdConfig entries
 * under "ads_config_data", one per placement_name (home_native, progress_native, interstitial,
 * banner, app_open). The Google id comes first in each waterfall and the Facebook id second; the
 * network to show comes from the entries' "show".
 */
public class AdHelper {
    /**
     * Set by every entry that has a show type, so the last such entry decides.
     */
    public static String adNetwork = "";
    public static String adUnitId = "";
    public static String homeNativeIdPrimary = "";
    public static String homeNativeIdSecondary = "";
    public static String homeNativeIdTertiary = "";
    public static String progressNativeIdPrimary = "";
    public static String progressNativeIdSecondary = "";
    public static String progressNativeIdTertiary = "";
    public static String interstitialIdPrimary = "";
    public static String interstitialIdSecondary = "";
    public static String interstitialIdTertiary = "";
    public static String bannerIdPrimary = "";
    public static String bannerIdSecondary = "";
    public static String bannerIdTertiary = "";

    /**
     * Reads the stored config again; a missing or malformed one leaves the ids as they are.
     */
    public static void setup(Activity activity, boolean reload) {
        AdConfig[] configs;
        try {
            // A parse error returns at once with every id unchanged; a null result does the same
            // below.
            configs = new Gson().fromJson(PreferenceHelper.getString("ads_config_data", ""), AdConfig[].class);
        } catch (JsonSyntaxException e) {
            return;
        }
        if (configs == null) {
            return;
        }
        for (AdConfig config : configs) {
            if (config.getShowType() != null) {
                adNetwork = config.getShowType();
            }
            // Absent ids become empty strings, so these fields never hold null.
            String google = config.getGoogleId() == null ? "" : config.getGoogleId();
            String facebook = config.getFacebookId() == null ? "" : config.getFacebookId();
            // String.valueOf turns a null name into "null", which matches no case, so the switch
            // never throws on a missing name.
            switch (String.valueOf(config.getPlacementName())) {
                case "home_native":
                    // When a placement appears twice, the later entry's ids win.
                    homeNativeIdPrimary = google;
                    homeNativeIdSecondary = facebook;
                    break;
                case "progress_native":
                    progressNativeIdPrimary = google;
                    progressNativeIdSecondary = facebook;
                    break;
                case "interstitial":
                    interstitialIdPrimary = google;
                    interstitialIdSecondary = facebook;
                    break;
                case "banner":
                    bannerIdPrimary = google;
                    bannerIdSecondary = facebook;
                    break;
                case "app_open":
                    // The app-open placement takes only the Google id.
                    adUnitId = google;
                    break;
                default:
                    break;
            }
        }
    }
}
