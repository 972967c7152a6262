package com.google.firebase.perf.config;

/**
 * Stand-in for Firebase Performance internals, which cannot be had here: the config, with the sessions switch I(), the session sampling rate B() and the maximum
 * session length in minutes y(). Tests may change the values through the public fields.
 */
public class d_2 {
    private static final d_2 instance = new d_2();
    public boolean sessionsEnabled = true;
    public double sessionSamplingRate = 0.01;
    public long maxSessionLengthMinutes = 240;

    public static d_2 f() {
        return instance;
    }

    public boolean I() {
        return sessionsEnabled;
    }

    public double B() {
        return sessionSamplingRate;
    }

    public long y() {
        return maxSessionLengthMinutes;
    }
}
