package com.google.firebase.perf.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.perf.config.d_2;
import com.google.firebase.perf.j.h_2;
import com.google.firebase.perf.k.k_2;
import com.google.firebase.perf.k.l_2;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class a implements Parcelable {
  public static final Parcelable.Creator<a> CREATOR =
      new Parcelable.Creator<a>() {
        @Override
        public a createFromParcel(Parcel in) {
          return new a(in);
        }

        @Override
        public a[] newArray(int size) {
          return new a[size];
        }
      };

  // Holds the information about this session.
  private final h_2 creationTime;

  private boolean isGaugeAndEventCollectionEnabled = false;

  private final String sessionId;

  /** Returns a {@code k_2[]} containing the protos denoted by the list of {@link a}. */
  public static k_2[] b(List<a> sessions) {
    // An empty list yields null rather than an empty array, so callers must check for null.
    if (sessions.isEmpty()) {
      return null;
    }

    k_2[] perfSessions = new k_2[sessions.size()];
    k_2 fpsSession = sessions.get(0).a();
    int startPosition = 0;
    // Index 0 is held back in fpsSession and placed after the loop, so the scan starts at 1.
    for (int i = 1; i < sessions.size(); i++) {
      k_2 session = sessions.get(i).a();
      // Make sure the gauge session is always at the first position of the stats module.
      if ((startPosition == 0) && (sessions.get(i).g())) {
        perfSessions[0] = session;
        perfSessions[i] = fpsSession;
        startPosition = 1;

      } else {
        perfSessions[i] = session;
      }
    }

    // No later session was flagged, so the original order is kept.
    if (startPosition == 0) {
      perfSessions[0] = fpsSession;
    }

    return perfSessions;
  }

  public static a c() {
    // The hyphens are stripped from a random UUID, giving a 32-character hex id.
    String sessionId = UUID.randomUUID().toString().replaceAll("\\-", "");
    a pSession = new a(sessionId, new com.google.firebase.perf.j.a());

    // Determines the value of the gauges enabled field.
    pSession.k(m());

    return pSession;
  }

  /**
   * Checks if the perf session should be selected based on the config value. If the session
   * sampling is disabled, the session is not selected.
   */
  public static boolean m() {

    d_2 config = d_2.f();

    // Math.random() is in [0, 1), so the B() value acts as a probability: 0 never selects, and 1
    // or more always selects while I() is true.
    return config.I() && Math.random() < config.B();
  }

  public a(String sessionId, com.google.firebase.perf.j.a timer) {
    this.sessionId = sessionId;
    this.creationTime = timer.a();
  }

  /**
   * The fields must be read in the same order writeToParcel writes them: string, byte, parcelable.
   */
  private a(Parcel parcel) {
    this.sessionId = parcel.readString();
    this.isGaugeAndEventCollectionEnabled = parcel.readByte() != 0;
    this.creationTime = (h_2) parcel.readParcelable(h_2.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /** Returns the proto based on the info held by this instance of {@link a}. */
  public k_2 a() {
    k_2.c_2 sessionBuilder = k_2.W();
    sessionBuilder.H(sessionId);

    // The verbosity is set only when the flag is true. Otherwise the builder's default is left.
    if (isGaugeAndEventCollectionEnabled) {
      sessionBuilder.G(l_2.GAUGES_AND_SYSTEM_EVENTS);
    }

    return (k_2) sessionBuilder.build();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(sessionId);
    dest.writeByte((byte) (isGaugeAndEventCollectionEnabled ? 1 : 0));
    dest.writeParcelable(creationTime, 0);
  }

  /** Returns the session details such as start time of this specific session. */
  public h_2 d() {
    return creationTime;
  }

  /**
   * Tells the caller whether this specific session is too old for the lifetime of the app.
   *
   * <p>If so, the caller can decide to take some action.
   */
  public boolean e() {
    // Get the max allowed age of the session as indicated by the config.
    long maxAllowedSessionAgeInMinutes = d_2.f().y();

    // Current age of the session.
    long sessionAgeInMinutes = TimeUnit.MICROSECONDS.toMinutes(creationTime.b());

    // toMinutes truncates, so 4.9 minutes counts as 4. The session must exceed the limit strictly.
    return sessionAgeInMinutes > maxAllowedSessionAgeInMinutes;
  }

  /**
   * Returns whether gauges should be collected for this session or not.
   */
  public boolean f() {
    return isGaugeAndEventCollectionEnabled;
  }

  public boolean g() {
    return isGaugeAndEventCollectionEnabled;
  }

  public String i() {
    return sessionId;
  }

  public void k(boolean value) {
    isGaugeAndEventCollectionEnabled = value;
  }
}
