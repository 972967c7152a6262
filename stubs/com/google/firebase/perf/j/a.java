package com.google.firebase.perf.j;

/** Stand-in for Firebase Performance internals, which cannot be had here: the clock; a() starts a timer now. */
public class a {
    public h_2 a() {
        return new h_2();
    }
}
