package com.google.firebase.perf.k;

/** Stand-in for Firebase Performance internals, which cannot be had here: the session verbosity. */
public enum l_2 {
    SESSION_VERBOSITY_NONE, GAUGES_AND_SYSTEM_EVENTS
}
