/*
 * Robolectric tests of the export path. setUp saves a 64 by 48 project with one point and a time
 * of 2000, then publishes it through the static fields of SaveActivity and PictureEditActivity.
 * export() selects a format, presses Save, expects ProgressActivity to start, and polls until the
 * next activity is requested, keeping that intent in pending. The GIF and MP4 tests read the
 * written file's bytes, the failure test blocks the output path, and the last test drives
 * ProgressActivity directly across a recreate.
 */
package com.mimenia.cinemagraph.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.mimenia.cinemagraph.pro.brush.GifExportTask;
import com.mimenia.cinemagraph.pro.brush.ImageUtils;
import com.mimenia.cinemagraph.pro.db.ProjectStore;
import com.mimenia.cinemagraph.pro.model.PointMarker;
import com.mimenia.cinemagraph.pro.model.Project;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Project project = TestSupport.saveProject("photo", 64, 48);
        project.insertPoint(ProjectStore.getInstance(TestSupport.app()), new PointMarker(28, 24, 44, 24));
        // With this time, the GIF test expects frame delays that add up to 200 hundredths of a
        // second.
        project.setTime(2000);
        SaveActivity.currentProject = project;
        // Must match the exported file's name, which the tests check by its ending.
        PictureEditActivity.projectKey = "photo_" + project.getProjectId();
    }

    /**
     * Chooses the format on the save screen and runs the export until the player is asked for.
     */
    private Intent export(int formatButton) throws Exception {
        SaveActivity save = TestSupport.start(SaveActivity.class);
        save.findViewById(formatButton).performClick();
        save.findViewById(R.id.btn_save).performClick();
        assertEquals(ProgressActivity.class.getName(), TestSupport.startNext().getClass().getName());
        // A lambda cannot assign a local variable, so the intent it finds is stored in the pending
        // field.
        TestSupport.waitFor(() -> {
            Intent next = TestSupport.nextStarted();
            if (next != null) {
                pending = next;
            }
            return pending != null;
        });
        return pending;
    }

    private Intent pending;

    /**
     * The sum of the frames' delays, in hundredths of a second, as gifFrames last read it.
     */
    private static int gifDelay;

    private static List<byte[]> gifFrames(byte[] gif) {
        List<byte[]> frames = new ArrayList<>();
        gifDelay = 0;
        // The header is 13 bytes. When bit 0x80 of byte 10 is set, a global color table of 3 * (2
        // << n) bytes follows, where n is the low three bits. Example: flags 0xF7 give 3 * 256 =
        // 768 bytes, so the blocks start at offset 781.
        int i = 13 + ((gif[10] & 0x80) != 0 ? 3 * (2 << (gif[10] & 7)) : 0);
        // 0x3B is the trailer that ends the file.
        while (gif[i] != 0x3B) {
            if (gif[i] == 0x21) {
                // 0xF9 marks a graphic control extension; its delay is the little-endian word four
                // and five bytes after the 0x21 introducer.
                if (gif[i + 1] == (byte) 0xF9) {
                    gifDelay += (gif[i + 4] & 0xFF) | (gif[i + 5] & 0xFF) << 8;
                }
                // Skips the introducer and the label; the loop below then walks the extension's
                // sub-blocks.
                i += 2;
            } else {
                int flags = gif[i + 9];
                // An image descriptor is 10 bytes, optionally followed by a local color table,
                // then one byte of LZW minimum code size before the data sub-blocks.
                i += 10 + ((flags & 0x80) != 0 ? 3 * (2 << (flags & 7)) : 0) + 1;
            }
            int start = i;
            // Each sub-block starts with its length byte, and a zero length ends the chain.
            while (gif[i] != 0) {
                i += (gif[i] & 0xFF) + 1;
            }
            // Keeps only image data. For an image, start - 1 is the nonzero code-size byte; for an
            // extension, start - 2 is the 0x21 introducer. The kept bytes include the sub-block
            // length bytes.
            if (gif[start - 1] != 0 && gif[start - 2] != 0x21) {
                frames.add(Arrays.copyOfRange(gif, start, i));
            }
            i++;
        }
        return frames;
    }

    @Test
    public void aGifExportHoldsEverySecondFrameForTheProjectsTimeAndOpensThePlayer() throws Exception {
        Intent player = export(R.id.radio_gif);
        String path = player.getStringExtra("uri");
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(path.endsWith("/" + TestSupport.app().getString(R.string.videos_folder) + "/" + PictureEditActivity.projectKey + ".gif"));
        assertEquals(path, TestSupport.prefs().getString("path", null));
        // The test provider records each insert as a collection uri and a path; a GIF is expected
        // in the images collection.
        assertEquals("content://media/external/images/media " + path, TestSupport.MediaStoreProvider.inserted.get(0));

        byte[] gif = Files.readAllBytes(new File(path).toPath());
        assertEquals("GIF89a", new String(gif, 0, 6, StandardCharsets.US_ASCII));
        List<byte[]> frames = gifFrames(gif);
        // 20 frames for this project, while the MP4 test expects 40 frames for the same project.
        assertEquals(20, frames.size());
        assertEquals(200, gifDelay);
        Set<String> distinct = new HashSet<>();
        for (byte[] frame : frames) {
            distinct.add(Arrays.toString(frame));
        }
        // At least two frames must differ, so the output is not a still image.
        assertTrue(distinct.size() > 1);
    }

    @Test
    public void anMp4ExportIsAnH264VideoOfEveryFrame() throws Exception {
        Intent player = export(R.id.radio_mp4);
        String path = player.getStringExtra("uri");
        assertTrue(path.endsWith(PictureEditActivity.projectKey + ".mp4"));
        assertEquals("content://media/external/video/media " + path, TestSupport.MediaStoreProvider.inserted.get(0));
        byte[] mp4 = Files.readAllBytes(new File(path).toPath());
        // An MP4 file starts with a box whose type, ftyp, occupies bytes 4 to 7 after the 4-byte
        // size.
        assertArrayEquals("ftyp".getBytes(StandardCharsets.US_ASCII), Arrays.copyOfRange(mp4, 4, 8));
        String text = new String(mp4, StandardCharsets.ISO_8859_1);
        // avc1 is the H.264 sample entry type.
        assertTrue(text.contains("avc1"));
        // In the stsz box, the type is followed by a version-and-flags word and a sample-size
        // word, so the sample count is the big-endian int 12 bytes after the start of the type.
        int stsz = text.indexOf("stsz");
        int count = ((mp4[stsz + 12] & 0xFF) << 24) | ((mp4[stsz + 13] & 0xFF) << 16)
                | ((mp4[stsz + 14] & 0xFF) << 8) | (mp4[stsz + 15] & 0xFF);
        // 40 samples, twice the GIF's 20 frames for the same project.
        assertEquals(40, count);
    }

    @Test
    public void aGifThatCannotBeWrittenIsReportedAndNotRegistered() throws Exception {
        // Creating a directory at the target file's path makes the GIF impossible to write.
        File taken = new File(ImageUtils.getMoviesDirectory(TestSupport.app().getString(R.string.videos_folder)),
                PictureEditActivity.projectKey + ".gif");
        assertTrue(new File(taken, "inside").mkdirs());
        SaveActivity save = TestSupport.start(SaveActivity.class);
        save.findViewById(R.id.radio_gif).performClick();
        save.findViewById(R.id.btn_save).performClick();
        GifExportTask task = ((ProgressActivity) TestSupport.startNext()).saveTask;
        // Waits until the task reports that it was cancelled, then idles so that queued UI work
        // runs.
        TestSupport.waitFor(task::isCancelled);
        TestSupport.idle(2100);
        // The toast must name the blocked path, no player may be opened and nothing may be added
        // to the media store.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(taken.getPath()));
        assertNull(TestSupport.nextStarted());
        assertTrue(TestSupport.MediaStoreProvider.inserted.isEmpty());
    }

    @Test
    public void anExportKeptAcrossARecreateIsTheOneThatYesOnBackCancels() {
        // Selects the non-GIF format and a time of 10000, then builds ProgressActivity directly,
        // without going through SaveActivity.
        SaveActivity.gifFormat = false;
        SaveActivity.currentProject.setTime(10000);
        ActivityController<ProgressActivity> controller = Robolectric.buildActivity(ProgressActivity.class).setup();
        GifExportTask task = controller.get().saveTask;
        ProgressActivity progress = controller.recreate().get();
        // The recreated activity must hold the very same task object.
        assertSame(task, progress.saveTask);
        progress.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Back only opens a confirmation dialog. The activity stays open until the positive button
        // is pressed, which finishes it and cancels the task.
        assertFalse(progress.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(10);
        assertTrue(progress.isFinishing());
        assertTrue(task.isCancelled());
    }
}
