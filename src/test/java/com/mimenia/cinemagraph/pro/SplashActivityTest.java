/*
 * Checks where the splash screen leads. screenAfterSplash starts SplashActivity, idles the looper
 * for three seconds and returns the class it asked to start, or null when it held. On a first run
 * the splash goes to appIntro, which shows eight slides in order; Done or back opens Home1 and
 * writes isfirsttime false, after which the splash goes straight to Home1. JSON stored under
 * updateAppData decides whether an update dialog holds the start: versions 17 and 20 hold it,
 * while version 16 or unparsable data does not.
 */
package com.mimenia.cinemagraph.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private String screenAfterSplash() {
        TestSupport.start(SplashActivity.class);
        // Three seconds of looper time, so any delayed post from the splash has run before its
        // started intent is read.
        TestSupport.idle(3000);
        Intent next = TestSupport.nextStarted();
        // Null means the splash started nothing, as when the update dialog holds it.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void introSlidesInOrderThenDoneOpensHomeForGood() throws Exception {
        // No isfirsttime flag has been written yet, so this is a first run and leads to the intro.
        assertEquals(appIntro.class.getName(), screenAfterSplash());
        appIntro intro = TestSupport.start(appIntro.class);
        int[] layouts = {R.layout.layout1, R.layout.layout2, R.layout.layout3, R.layout.layout4,
                R.layout.layout5, R.layout.layout6, R.layout.layout7, R.layout.layout8};
        for (int i = 0; i < layouts.length; i++) {
            // The first fragment the manager holds is taken as the shown slide; its layoutResId
            // argument tells which layout it shows.
            Fragment shown = intro.getSupportFragmentManager().getFragments().get(0);
            assertEquals(layouts[i], shown.getArguments().getInt("layoutResId"));
            // No Next after the last slide. The short idle lets each page change settle before the
            // next click.
            if (i < layouts.length - 1) {
                TestSupport.idle(10);
                clickBarButton(intro, "Next");
            }
        }
        clickBarButton(intro, "Done");
        assertTrue(intro.isFinishing());
        assertEquals(Home1.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        // The read defaults to true, so the assert fails unless the intro wrote false.
        assertFalse(TestSupport.prefs().getBoolean("isfirsttime", true));

        // A second splash run now skips the intro.
        assertEquals(Home1.class.getName(), screenAfterSplash());
    }

    @Test
    public void backOnTheIntroAlsoEndsIt() {
        appIntro intro = TestSupport.start(appIntro.class);
        intro.onBackPressed();
        assertEquals(Home1.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertFalse(TestSupport.prefs().getBoolean("isfirsttime", true));
    }

    private static void clickBarButton(appIntro intro, String text) {
        // The button bar is found by position, as the third child of the content root's first
        // child. A change to that view tree breaks the lookup, and the AssertionError below then
        // names the missing button.
        android.view.ViewGroup bar = (android.view.ViewGroup) ((android.view.ViewGroup) ((android.view.ViewGroup)
                intro.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView button = (TextView) bar.getChildAt(i);
            if (button.getText().toString().equals(text)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " button");
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndHolds() {
        PreferenceHelper.putString("updateAppData",
                "{\"version\":17,\"update_message\":\"Please update\",\"redirect_link\":\"https://example.org/app\"}");
        // Null: with version 17 stored, the splash started no activity and waits on the dialog.
        assertNull(screenAfterSplash());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please update", ((TextView) dialog.findViewById(R.id.txtDescription)).getText().toString());

        // The update button sends an ACTION_VIEW intent for redirect_link.
        dialog.findViewById(R.id.btnupdate).performClick();
        Intent browser = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/app", browser.getData().toString());
    }

    @Test
    public void anUpdateLinkToThisAppAsksTheStoreWhichIsNotThereSoTheStartGoesOn() {
        PreferenceHelper.putString("updateAppData", "{\"version\":20,\"update_message\":\"New\","
                + "\"redirect_link\":\"market://details?id=com.mimenia.cinemagraph.pro\"}");
        // A market link to the app's own package also holds the start until the button is pressed.
        assertNull(screenAfterSplash());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnupdate).performClick();
        TestSupport.idle(3000);
        // After the click and another three seconds, the next recorded start is the intro, so the
        // start went on.
        assertEquals(appIntro.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theSameVersionOrBadDataGoesStraightOn() {
        // Version 16 does not count as newer, and truncated JSON does not stop the start either.
        PreferenceHelper.putString("updateAppData", "{\"version\":16,\"update_message\":\"x\",\"redirect_link\":\"y\"}");
        assertEquals(appIntro.class.getName(), screenAfterSplash());
        PreferenceHelper.putString("updateAppData", "{\"version\":");
        assertEquals(appIntro.class.getName(), screenAfterSplash());
    }
}
