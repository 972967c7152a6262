package com.google.firebase.perf.j;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

/** Stand-in for Firebase Performance internals, which cannot be had here: a timer that keeps its start; b() is the time since then in microseconds. */
public class h_2 implements Parcelable {
    public static final Creator<h_2> CREATOR = new Creator<h_2>() {
        @Override
        public h_2 createFromParcel(Parcel in) {
            return new h_2(in.readLong());
        }

        @Override
        public h_2[] newArray(int size) {
            return new h_2[size];
        }
    };

    private final long startNanos;

    public h_2() {
        this(System.nanoTime());
    }

    public h_2(long startNanos) {
        this.startNanos = startNanos;
    }

    public long b() {
        return TimeUnit.NANOSECONDS.toMicros(System.nanoTime() - startNanos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startNanos);
    }
}
