/*
 * Gives the running Kotlin version as text, or null without Kotlin.
 */
package com.google.firebase.q;

import kotlin.KotlinVersion;

public final class f_2 {

    public static String a() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
