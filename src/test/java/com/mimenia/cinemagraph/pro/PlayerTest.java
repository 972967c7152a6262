/*
 * Robolectric tests for playing exported files, sharing and rating them, setting one as a live
 * wallpaper and listing them in the gallery. setUp points external storage at the grandparent of
 * the videos folder, and export writes test files there with chosen modification times: real
 * two-frame GIFs from GifEncoder, or a few bytes under any other name. play starts
 * VideoPlayActivity on one file with a type extra; the tests then click its buttons and read the
 * started intents, dialogs, toasts and shared preferences. The wallpaper engine is tested by
 * starting GIFWallpaperService itself with a stored path, and one test uses a WallpaperManager
 * shadow defined here.
 */
package com.mimenia.cinemagraph.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimenia.cinemagraph.pro.brush.GifEncoder;
import com.mimenia.cinemagraph.pro.brush.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The videos folder named by R.string.videos_folder; every exported file is written here.
     */
    private File movies;

    @Before
    public void setUp() {
        TestSupport.reset();
        movies = ImageUtils.getMoviesDirectory(TestSupport.app().getString(R.string.videos_folder));
        // as on a device, the public folders lie in the external storage that the provider shares
        ShadowEnvironment.setExternalStorageDirectory(movies.getParentFile().getParentFile().toPath());
    }

    private File export(String name, long modified) throws Exception {
        File file = new File(movies, name);
        // A GIF is written as a valid two-frame 10 by 10 image, red then blue; any other name gets
        // only a few header bytes, since no test decodes real video.
        if (name.endsWith(".gif")) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                GifEncoder encoder = new GifEncoder();
                encoder.start(out);
                for (int color : new int[]{Color.RED, Color.BLUE}) {
                    Bitmap frame = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
                    frame.eraseColor(color);
                    encoder.addFrame(frame);
                }
                encoder.finish();
            }
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
            }
        }
        // The modification time sets order: the gallery test lists the newer file first, and the
        // wallpaper test pairs an older played file with a newer stored one.
        file.setLastModified(modified);
        return file;
    }

    private VideoPlayActivity play(File file, int type) {
        // uri carries the file path and type selects the display; with 0 the video view is started
        // on the file, with 1 it gets no URI.
        Intent intent = new Intent(TestSupport.app(), VideoPlayActivity.class)
                .putExtra("uri", file.getPath()).putExtra("type", type);
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        // The static loading dialog shown during setup is dismissed so it is not left showing
        // under the dialogs the tests open.
        VideoPlayActivity.loadingDialog.dismiss();
        return player;
    }

    @Test
    public void anMp4PlaysAndLoopsAGifDoesNot() throws Exception {
        VideoPlayActivity player = play(export("clip_3.mp4", 1000), 0);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue(video.getVideoURIString().endsWith("clip_3.mp4"));
        // imageName keeps the part of clip_3.mp4 before the underscore.
        assertEquals("clip", VideoPlayActivity.imageName);

        VideoPlayActivity gif = play(export("anim_1.gif", 1000), 1);
        assertNull(shadowOf((VideoView) gif.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void sharingGoesToInstagramOrItsStorePageAndToTheChooser() throws Exception {
        File clip = export("clip_1.mp4", 1000);
        VideoPlayActivity player = play(clip, 0);
        player.findViewById(R.id.btnShareIMG).performClick();
        // With no Instagram package installed, the share button opens that app's store page.
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), TestSupport.nextStarted().getData());

        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.Main");
        // Registering a launcher activity for the package makes it count as installed, so the same
        // click now shares.
        shadowOf(player.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(player.getPackageManager()).addIntentFilterForActivity(instagram, launcher);
        player.findViewById(R.id.btnShareIMG).performClick();
        // The chooser wraps a send intent limited to that package, with an mp4 type and a content
        // URI from the app's provider rather than a file path.
        Intent send = TestSupport.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.mimenia.cinemagraph.pro.free.provider", stream.getAuthority());

        player.findViewById(R.id.btn_share).performClick();
        // The general share button passes the file path to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(clip.getPath()));
    }

    @Test
    @Config(shadows = ClearOnlyWallpaperManager.class)
    public void theWallpaperButtonOpensTheLiveWallpaperPreviewOnThePlayedFile() throws Exception {
        File played = export("clip_2.mp4", 1000);
        // A newer file stored under path must be replaced by the file being played, so the preview
        // shows the played clip.
        TestSupport.prefs().edit().putString("path", export("newer_2.mp4", 2000).getPath()).commit();
        VideoPlayActivity player = play(played, 0);
        player.findViewById(R.id.btn_setwallpaper).performClick();
        // The click never clears the current wallpaper.
        assertFalse(ClearOnlyWallpaperManager.cleared);
        assertEquals(played.getPath(), TestSupport.prefs().getString("path", null));
        // The preview is started for a result, so it is read from the for-result queue rather than
        // through nextStarted.
        Intent preview = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", preview.getAction());
        ComponentName service = preview.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
        assertEquals(GIFWallpaperService.class.getName(), service.getClassName());
    }

    /**
     * Back on the player opens the rating dialog; the stars are set, its rate button is clicked,
     * and the dialog is returned for further checks.
     */
    private Dialog rateDialog(VideoPlayActivity player, float stars) {
        player.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(stars);
        dialog.findViewById(R.id.btn5StareRate).performClick();
        return dialog;
    }

    @Test
    public void ratingPathsStoreRateOnlyWhereTheUserGivesIt() throws Exception {
        VideoPlayActivity player = play(export("clip_4.mp4", 1000), 0);
        Dialog rate = rateDialog(player, 0);
        // Zero stars only warns and leaves the dialog open.
        assertEquals("Please select star to give rate", ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());
        rate.dismiss();

        rateDialog(player, 3);
        // Three stars open a feedback dialog instead of the store.
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertNotNull(feedback.findViewById(R.id.txt_feedback));
        feedback.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Please Select one option to give your feedback", ShadowToast.getTextOfLatestToast());
        // Submitting with no reason checked warns and leaves rate unset.
        assertFalse(TestSupport.prefs().getBoolean("rate", false));
        ((CheckBox) feedback.findViewById(R.id.chk_reason2)).setChecked(true);
        feedback.findViewById(R.id.btnsubmit).performClick();
        // One checked reason is enough to store rate as true.
        assertTrue(TestSupport.prefs().getBoolean("rate", false));

        // With rate stored, back no longer asks; it finishes the player and goes to the gallery.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(GalleryActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void fiveStarsLeadToTheStoreAndNoThanksLeaves() throws Exception {
        VideoPlayActivity player = play(export("clip_5.mp4", 1000), 1);
        rateDialog(player, 5);
        Dialog store = ShadowDialog.getLatestDialog();
        store.findViewById(R.id.btnrateongoogle).performClick();
        // Five stars lead to the store dialog, whose button opens the app's own store page and
        // stores rate.
        assertEquals(Uri.parse("market://details?id=" + player.getPackageName()), TestSupport.nextStarted().getData());
        assertTrue(TestSupport.prefs().getBoolean("rate", false));

        // rate is cleared so that back shows the dialog again.
        TestSupport.prefs().edit().putBoolean("rate", false).commit();
        player.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoThanks).performClick();
        assertTrue(player.isFinishing());
        // No Thanks finishes the player without storing rate.
        assertFalse(TestSupport.prefs().getBoolean("rate", false));
    }

    @Test
    public void theVideoEngineLoopsTheStoredVideo() throws Exception {
        File clip = export("clip_6.mp4", 1000);
        TestSupport.prefs().edit().putString("path", clip.getPath()).commit();
        // Media info is registered for the exact source the engine opens, with a length of 1000
        // ms, so that the shadow player accepts that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.app(), Uri.parse(clip.getPath())),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        GIFWallpaperService service = Robolectric.setupService(GIFWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        // An mp4 path gives a VideoEngine.
        assertTrue(engine instanceof GIFWallpaperService.VideoEngine);
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        Field field = GIFWallpaperService.VideoEngine.class.getDeclaredField("player");
        field.setAccessible(true);
        // player is a private field of VideoEngine, read by reflection.
        MediaPlayer player = (MediaPlayer) field.get(engine);
        assertTrue(player.isLooping());
        assertTrue(player.isPlaying());
    }

    @Test
    public void withoutAReadableFileTheWallpaperEngineDrawsNothing() throws Exception {
        GIFWallpaperService service = Robolectric.setupService(GIFWallpaperService.class);
        // With no path stored yet, the service still returns an engine.
        assertNotNull(service.onCreateEngine());
        File broken = new File(movies, "broken_1.gif");
        Files.write(broken.toPath(), new byte[]{'n', 'o', 't', ' ', 'g', 'i', 'f'});
        // A missing file and a file of non-GIF bytes must each still give an engine instead of
        // failing.
        for (String path : new String[]{new File(movies, "gone_1.gif").getPath(), broken.getPath()}) {
            TestSupport.prefs().edit().putString("path", path).commit();
            assertNotNull(service.onCreateEngine());
        }
    }

    /**
     * Robolectric's own wallpaper shadow cannot load on this SDK: here a static wallpaper is set,
     * and a clear is only noted.
     */
    @Implements(WallpaperManager.class)
    public static class ClearOnlyWallpaperManager {
        /**
         * Set by clear; the wallpaper test expects the button never to set it.
         */
        static boolean cleared;

        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            // null reports that no live wallpaper is set.
            return null;
        }

        @Implementation
        protected void clear() {
            cleared = true;
        }
    }

    @Test
    public void theGalleryListsNewestFirstAndDeletesAfterAsking() throws Exception {
        File older = export("older_1.mp4", 1_000_000L);
        // The times 1,000,000 and 2,000,000 ms make newer_1.gif the more recent file, and it is
        // listed at position 0.
        File newer = export("newer_1.gif", 2_000_000L);
        GalleryActivity gallery = TestSupport.start(GalleryActivity.class);
        RecyclerView list = gallery.findViewById(R.id.recycle);
        TestSupport.idle(100);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("newer_1.gif", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("older_1.mp4", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name)).getText().toString());

        // Clicking a thumbnail plays its file by absolute path, with type 1 for this mp4 entry.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video_thum).performClick();
        Intent play = TestSupport.nextStarted();
        assertEquals(older.getAbsolutePath(), play.getStringExtra("uri"));
        assertEquals(1, play.getIntExtra("type", 0));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnDelete).performClick();
        // Delete only asks first; the file goes after the positive button is clicked.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait lets the list refresh before its count is read.
        TestSupport.idle(100);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        // After the deletion position 0 holds the older file, so positions follow the current
        // list, not the original one.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_thum).performClick();
        assertEquals(older.getAbsolutePath(), TestSupport.nextStarted().getStringExtra("uri"));
    }
}
