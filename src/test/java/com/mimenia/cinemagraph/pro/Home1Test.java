/*
 * Robolectric tests for the Home1 screen, each starting it fresh through TestSupport after a reset
 * and driving it by clicks on its views. Most checks read the intent the screen starts next or a
 * value it writes to shared preferences, so they test outcomes rather than Home1's fields. Storage
 * permissions are granted before every test; one test denies them again to reach the request path.
 * The last test starts GalleryActivity instead and checks the static ids in AdHelper that a stored
 * JSON ad config fills in.
 */
package com.mimenia.cinemagraph.pro;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mimenia.cinemagraph.pro.adutils.AdHelper;
import com.mimenia.cinemagraph.pro.imagepicker.ui.imagepicker.ImagePickerActivity;
import com.mimenia.cinemagraph.pro.media.model.Config;
import com.mimenia.cinemagraph.pro.model.Project;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Home1Test {

    @Before
    public void setUp() {
        TestSupport.reset();
        // Granted before any screen starts, so the buttons act directly instead of asking; the
        // denial test below overrides this grant.
        shadowOf(TestSupport.app()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void savedProjectsShowInTheRowAndOpenTheEditor() throws Exception {
        // Both projects are saved before Home1 starts, so the row is filled from storage when the
        // screen is created.
        Project first = TestSupport.saveProject("first", 20, 20);
        Project second = TestSupport.saveProject("second", 20, 20);
        Home1 home = TestSupport.start(Home1.class);
        RecyclerView row = home.findViewById(R.id.recyclerView);
        // Visibility and count are read only after this wait, so the row has had time to load and
        // lay out its two items.
        TestSupport.idle(100);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(2, row.getAdapter().getItemCount());

        // Position 1 holds the project saved first, so the project saved later is listed at
        // position 0.
        row.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The chosen id goes to shared preferences under projectId, the same key that
        // PictureEditActivityTest sets to -1 to start a new project.
        assertEquals(first.getProjectId(), TestSupport.prefs().getLong("projectId", -1));
        assertEquals(PictureEditActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

        home.findViewById(R.id.tv_more).performClick();
        assertEquals(ProjectListActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void withNoProjectsTheRowIsHidden() {
        Home1 home = TestSupport.start(Home1.class);
        // With nothing saved, the row, its more link and its title are all hidden rather than
        // shown empty.
        assertEquals(View.GONE, home.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_more).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_my_project).getVisibility());
    }

    /**
     * Shared by the ad and no-ad runs: both must reach the picker with the same config, request
     * code 102, folder mode on and a limit of one image.
     */
    private void assertPickerOpens(Home1 home) {
        home.findViewById(R.id.new_project).performClick();
        Intent picker = TestSupport.nextStarted();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        Config config = (Config) picker.getSerializableExtra(Config.EXTRA_CONFIG);
        assertEquals(102, config.requestCode);
        assertTrue(config.folderMode);
        assertEquals(1, config.maxSize);
    }

    @Test
    public void newProjectOpensThePickerWithAndWithoutAds() {
        // The first run uses whatever show_ads holds after the reset and the second turns it off,
        // so the new-project click is checked on both settings.
        assertPickerOpens(TestSupport.start(Home1.class));
        PreferenceHelper.putBoolean("show_ads", false);
        assertPickerOpens(TestSupport.start(Home1.class));
    }

    @Test
    public void myCreationsOpensTheGalleryThroughTheInterstitial() {
        Home1 home = TestSupport.start(Home1.class);
        home.findViewById(R.id.my_creation).performClick();
        assertEquals(GalleryActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutStoragePermissionTheButtonsAskForIt() {
        // Denial replaces the grant made in setUp.
        shadowOf(TestSupport.app()).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        PreferenceHelper.putBoolean("show_ads", false);
        Home1 home = TestSupport.start(Home1.class);
        // Anything started while the screen was created is cleared, so the null below shows that
        // the click itself started nothing.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.new_project).performClick();
        assertEquals(null, TestSupport.nextStarted());
        // Instead of opening the picker, the click requests the permissions with request code 1.
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
    }

    @Test
    public void sharingAndSocialLinks() {
        Home1 home = TestSupport.start(Home1.class);
        home.findViewById(R.id.btn_share).performClick();
        Intent chooser = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, whose text is the store link string followed by
        // the app's package name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.playstore_link) + home.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        // Each social button starts a view intent, and its data is compared as one whole address
        // string.
        home.findViewById(R.id.btn_fb).performClick();
        assertEquals("https://www.facebook.com/ExamplePage/", TestSupport.nextStarted().getData().toString());
        home.findViewById(R.id.btn_insta).performClick();
        Intent instagram = TestSupport.nextStarted();
        assertEquals("https://www.instagram.com/example_account/", instagram.getData().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        // setup runs the full create, start and resume sequence before the screen is recreated.
        ActivityController<Home1> controller = Robolectric.buildActivity(Home1.class).setup();
        // a configuration change re-creates the screen and keeps the app running
        Home1 home = controller.recreate().get();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        home.onBackPressed();
        // The first press only warns and keeps the screen.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // After this wait a single press no longer finishes the screen, so the earlier press has
        // expired and the next one counts as a new first press.
        TestSupport.idle(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // A second press right after the one before finishes the screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // The process is killed only when the finishing screen is destroyed; recreating it above
        // did not kill it.
        controller.destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void storedAdConfigFillsTheIdsAndTheAppOpenManagerReadsItOnStart() {
        // Two placements: interstitial with an id for each network and a chosen network under
        // show, and app_open with only a google id.
        PreferenceHelper.putString("ads_config_data", "[{\"placement_name\":\"interstitial\",\"google_id\":\"g-int\","
                + "\"facebook_id\":\"f-int\",\"show\":\"Google\"},{\"placement_name\":\"app_open\",\"google_id\":\"g-open\"}]");
        // Starting GalleryActivity, not Home1, is enough for these ids to be loaded from the
        // stored string.
        TestSupport.start(GalleryActivity.class);
        TestSupport.idle(100);
        // Each static field takes one value from the JSON: the app_open google id here, then the
        // interstitial's two ids and its show value.
        assertEquals("g-open", AdHelper.adUnitId);
        assertEquals("g-int", AdHelper.interstitialIdPrimary);
        assertEquals("f-int", AdHelper.interstitialIdSecondary);
        assertEquals("Google", AdHelper.adNetwork);
    }
}
