package com.google.firebase.perf.k;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Firebase Performance internals, which cannot be had here: the session proto, made by its builder c_2 from W(). */
public class k_2 {
    private final String sessionId;
    private final List<l_2> verbosities;

    private k_2(String sessionId, List<l_2> verbosities) {
        this.sessionId = sessionId;
        this.verbosities = Collections.unmodifiableList(verbosities);
    }

    public static c_2 W() {
        return new c_2();
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<l_2> getSessionVerbosityList() {
        return verbosities;
    }

    public static class c_2 {
        private String sessionId;
        private final List<l_2> verbosities = new ArrayList<>();

        public c_2 H(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public c_2 G(l_2 verbosity) {
            verbosities.add(verbosity);
            return this;
        }

        public k_2 build() {
            return new k_2(sessionId, new ArrayList<>(verbosities));
        }
    }
}
