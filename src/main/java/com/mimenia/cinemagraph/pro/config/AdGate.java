/*
 * Answers whether ads may be used at all; show_ads is read from preferences on every call, so a
 * change applies at the next check.
 */
package com.mimenia.cinemagraph.pro.config;

import com.mimenia.cinemagraph.pro.PreferenceHelper;

/**
 * Whether the app may work with ads at all: the show_ads setting, true by default.
 */
public class AdGate {

    public static boolean isOpen() {
        return PreferenceHelper.getBoolean("show_ads", true);
    }
}
