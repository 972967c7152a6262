/*
 * Robolectric tests that build instances of a and check their accessors against the shared
 * settings object from d_2.f(). The tests write sessionsEnabled, sessionSamplingRate and
 * maxSessionLengthMinutes on that shared object. restoreConfig therefore resets all three to fixed
 * values after every test, so tests do not depend on their order.
 */
package com.google.firebase.perf.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.firebase.perf.config.d_2;
import com.google.firebase.perf.j.h_2;
import com.google.firebase.perf.k.k_2;
import com.google.firebase.perf.k.l_2;
import com.google.firebase.q.f_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import kotlin.KotlinVersion;

@RunWith(RobolectricTestRunner.class)
public class PerfSessionTest {
    private final d_2 config = d_2.f();

    @After
    public void restoreConfig() {
        config.sessionsEnabled = true;
        config.sessionSamplingRate = 0.01;
        config.maxSessionLengthMinutes = 240;
    }

    @Test
    public void aNewSessionHasAHexIdAndFollowsTheConfig() {
        a session = a.c();
        // The id must be exactly 32 lowercase hexadecimal characters.
        assertTrue(session.i().matches("[0-9a-f]{32}"));

        // Rate 1 expects f() to be true. Disabling expects false even at rate 1, and rate 0 with
        // sessions enabled expects false again.
        config.sessionSamplingRate = 1;
        assertTrue(a.c().f());
        config.sessionsEnabled = false;
        assertFalse(a.c().f());
        config.sessionsEnabled = true;
        config.sessionSamplingRate = 0;
        assertFalse(a.c().f());
    }

    @Test
    public void protosPutTheFirstGaugeSessionInFront() {
        // An empty list is expected to give null, not an empty array.
        assertNull(a.b(Collections.emptyList()));
        a plain = new a("plain", new com.google.firebase.perf.j.a());
        a gauges = new a("gauges", new com.google.firebase.perf.j.a());
        gauges.k(true);
        a later = new a("later", new com.google.firebase.perf.j.a());
        later.k(true);

        // Expected: the first flagged instance moves to the front, the others keep their relative
        // order, and only that first one carries GAUGES_AND_SYSTEM_EVENTS. later, although flagged
        // too, stays third.
        k_2[] protos = a.b(Arrays.asList(plain, gauges, later));
        assertEquals("gauges", protos[0].getSessionId());
        assertEquals("plain", protos[1].getSessionId());
        assertEquals("later", protos[2].getSessionId());
        assertEquals(Collections.singletonList(l_2.GAUGES_AND_SYSTEM_EVENTS), protos[0].getSessionVerbosityList());
        assertTrue(protos[1].getSessionVerbosityList().isEmpty());

        // With nothing flagged, the input order is kept unchanged.
        k_2[] unflagged = a.b(Arrays.asList(plain, new a("other", new com.google.firebase.perf.j.a())));
        assertEquals("plain", unflagged[0].getSessionId());
        assertEquals("other", unflagged[1].getSessionId());
    }

    @Test
    public void aSessionIsTooOldOnlyPastTheMaximumLength() {
        // The overridden a() back-dates the timer by five minutes. A five-minute limit therefore
        // expects e() to be false, and a four-minute limit expects true.
        a session = new a("s", new com.google.firebase.perf.j.a() {
            @Override
            public h_2 a() {
                return new h_2(System.nanoTime() - 5L * 60 * 1_000_000_000L);
            }
        });
        config.maxSessionLengthMinutes = 5;
        assertFalse(session.e());
        config.maxSessionLengthMinutes = 4;
        assertTrue(session.e());
    }

    @Test
    public void aParcelRoundTripKeepsIdFlagAndTimer() {
        a session = new a("parcelled", new com.google.firebase.perf.j.a());
        session.k(true);
        Parcel parcel = Parcel.obtain();
        session.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        a copy = a.CREATOR.createFromParcel(parcel);
        assertEquals("parcelled", copy.i());
        assertTrue(copy.g());
        // Allows up to 1000 units of difference between the copy's d().b() and the original's.
        assertTrue(copy.d().b() >= session.d().b() - 1000);
        // The copy must be exactly of class a, not a subclass.
        assertSame(a.class, copy.getClass());
    }

    @Test
    public void theVersionIsTheKotlinRuntimes() {
        assertEquals(KotlinVersion.CURRENT.toString(), f_2.a());
    }
}
