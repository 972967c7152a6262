package com.google.firebase.q;

import i.a;

public final class f_2 {

    public static String a() {
        try {
            return a.o.toString();
        } catch (NoClassDefFoundError e) {
            // Returns null instead of failing when the class cannot be loaded at runtime.
            return null;
        }
    }
}
