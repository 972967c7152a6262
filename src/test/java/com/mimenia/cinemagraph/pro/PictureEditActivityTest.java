/*
 * Robolectric tests for the picture editor, run on a fresh 400 by 200 image that setUp writes and
 * stores under newuri with projectId -1, so each first open creates a new project. The tests drive
 * the editor as a user would: chooseTool taps a toolbar button and then a menu item found by its
 * label, and drag sends a touch gesture given in the editor's image pixels. Results are read
 * straight from ProjectStore's tables, so the column names used here must match what the editor
 * saves for points, masks and time. Reopening after finish checks that stored values come back.
 */
package com.mimenia.cinemagraph.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mimenia.cinemagraph.pro.brush.BrushToolController;
import com.mimenia.cinemagraph.pro.db.ProjectStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PictureEditActivityTest {
    /**
     * Opened on the same application as the editor, so these queries see the rows the editor
     * writes.
     */
    private ProjectStore store;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        PictureEditActivity.guideEnabled = false;
        store = ProjectStore.getInstance(TestSupport.app());
        File cropped = TestSupport.writeImage("cropped", 400, 200);
        // -1 stands for no saved project, so the editor starts a new one from the image at newuri.
        TestSupport.prefs().edit().putString("newuri", cropped.getPath()).putLong("projectId", -1).commit();
    }

    private PictureEditActivity open() {
        PictureEditActivity editor = TestSupport.start(PictureEditActivity.class);
        // Gives the editor's posted work time to run before a test acts on it.
        TestSupport.idle(100);
        return editor;
    }

    /**
     * Depth-first search for the first TextView whose text equals the label; it returns null when
     * nothing matches, and chooseTool then fails on that null.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens the menu behind the button, then clicks the item with that label; the waits let each
     * step's views appear before the next click.
     */
    private static void chooseTool(PictureEditActivity editor, int button, String label) {
        editor.findViewById(button).performClick();
        TestSupport.idle(500);
        findText(editor.getWindow().getDecorView(), label).performClick();
        TestSupport.idle(500);
    }

    /**
     * Drags over the image from one point to another, in the editor's image pixels.
     */
    private static void drag(PictureEditActivity editor, float x0, float y0, float x1, float y1, int steps) {
        ImageView image = editor.findViewById(R.id.edit_image);
        float[] from = {x0, y0};
        float[] to = {x1, y1};
        // Maps image pixels to view coordinates through the view's current matrix, so the gesture
        // lands on the same image spot however the image is scaled.
        image.getImageMatrix().mapPoints(from);
        image.getImageMatrix().mapPoints(to);
        long time = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // Moves are spread evenly between the mapped points, each one millisecond after the last;
        // for example 100 to 160 in 3 steps under an identity matrix passes 120, 140 and 160, and
        // with 0 steps the loop is skipped and the gesture is a tap.
        for (int i = 1; i <= steps; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_MOVE,
                    from[0] + (to[0] - from[0]) * i / steps, from[1] + (to[1] - from[1]) * i / steps, 0));
        }
        image.dispatchTouchEvent(MotionEvent.obtain(time, time + steps + 1, MotionEvent.ACTION_UP, to[0], to[1], 0));
    }

    private long points(String where) {
        // A null where clause counts every row in tb_point.
        return DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "tb_point", where);
    }

    @Test
    public void aNewProjectIsStoredWithItsImage() {
        PictureEditActivity editor = open();
        // The -1 from setUp has been replaced by the id of the newly stored row.
        long id = TestSupport.prefs().getLong("projectId", -1);
        assertTrue(id > 0);
        Cursor cursor = store.getReadableDatabase().rawQuery("SELECT description, uri FROM tb_project", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        File image = new File(cursor.getString(1));
        assertTrue(image.exists());
        // The stored image is named after the description, and projectKey joins the description
        // and the id with an underscore.
        assertEquals(cursor.getString(0) + ".png", image.getName());
        assertEquals(cursor.getString(0) + "_" + id, PictureEditActivity.projectKey);
        cursor.close();
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void toolsAddPointsAndSelectDeletesThem() {
        PictureEditActivity editor = open();
        chooseTool(editor, R.id.rfab, "Motion");
        drag(editor, 100, 100, 160, 100, 3);
        // estatic 0 marks motion points; the Stabilize tool below adds one with estatic 1.
        assertEquals(1, points("estatic = 0"));
        Cursor cursor = store.getReadableDatabase().rawQuery("SELECT xInit, yInit, xFim, yFim FROM tb_point", null);
        cursor.moveToFirst();
        // the editor works at twice the image's size (longer side 800), the store keeps image pixels
        assertEquals(50, cursor.getFloat(0), 1);
        // Editor x 100 and 160 halve to 50 and 80; the tolerance of 1 allows for rounding in the
        // mapping.
        assertEquals(80, cursor.getFloat(2), 1);
        cursor.close();

        chooseTool(editor, R.id.rfab, "Stabilize");
        // Zero steps sends only a down and an up at one spot, a single tap.
        drag(editor, 300, 300, 300, 300, 0);
        assertEquals(1, points("estatic = 1"));

        chooseTool(editor, R.id.rfab, "Sequence");
        // The expected total of 4 is the earlier motion point plus three from this drag of 3 * 64
        // + 10 = 202 editor pixels.
        drag(editor, 400, 100, 400 + 3 * 64 + 10, 100, 20);
        assertEquals(4, points("estatic = 0"));

        chooseTool(editor, R.id.rfab, "Select");
        // The box from 50,50 to 700,350 holds every point placed above, so after delete none is
        // left, whatever its estatic value.
        drag(editor, 50, 50, 700, 350, 5);
        View delete = editor.findViewById(R.id.btnDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(0, points(null));
    }

    @Test
    public void aMaskStrokeIsStoredAndComesBack() throws Exception {
        PictureEditActivity editor = open();
        chooseTool(editor, R.id.rfab2, "Mask");
        drag(editor, 200, 200, 260, 200, 5);
        Cursor cursor = store.getReadableDatabase().rawQuery("SELECT mask FROM tb_project", null);
        cursor.moveToFirst();
        // The stroke is written to the project row as a blob at once, while the editor is still
        // open.
        assertNotNull(cursor.getBlob(0));
        cursor.close();

        editor.finish();
        // Reopened while projectId still names the saved project, so the editor loads that project
        // and its mask.
        PictureEditActivity reopened = open();
        Bitmap mask = BrushToolController.getMask();
        assertNotNull(mask);
        // The mask has the editor's 800-pixel width, not the image's 400; the stroke from 200 to
        // 260 at y 200 covers 230,200, and 600,100 lies outside it.
        assertEquals(800, mask.getWidth());
        assertTrue(Color.alpha(mask.getPixel(230, 200)) > 0);
        assertEquals(0, Color.alpha(mask.getPixel(600, 100)));

        // each of two erase strokes gives back the part of the mask that it removes
        Field field = PictureEditActivity.class.getDeclaredField("controller");
        field.setAccessible(true);
        // controller is private, so reflection reads the reopened editor's instance.
        BrushToolController controller = (BrushToolController) field.get(reopened);
        controller.eraseMask(205, 200, 1);
        // The first erase at 205 is not checked; the second erase's returned bitmap must hold the
        // pixel at 255,200, while the shared mask has lost it.
        assertTrue(Color.alpha(controller.eraseMask(255, 200, 1).getPixel(255, 200)) > 0);
        assertEquals(0, Color.alpha(mask.getPixel(255, 200)));
    }

    @Test
    public void theVelocityBarStoresTheTime() {
        PictureEditActivity editor = open();
        editor.findViewById(R.id.btn_velocity).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.subToolVelocityPreview).getVisibility());
        SeekBar bar = editor.findViewById(R.id.seekTempoVelocidade);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is driven by hand through start, change and stop, as a drag on the bar
        // would drive it.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(3000);
        listener.onProgressChanged(bar, 3000, true);
        listener.onStopTrackingTouch(bar);
        // A progress of 3000 is stored as 7000, so the time column does not hold the raw progress,
        // and the reopen below turns the stored 7000 back into a progress of 3000.
        assertEquals(7000, DatabaseUtils.longForQuery(store.getReadableDatabase(), "SELECT time FROM tb_project", null));

        editor.finish();
        assertEquals(3000, ((SeekBar) open().findViewById(R.id.seekTempoVelocidade)).getProgress());
    }

    @Test
    public void saveOpensTheSaveScreenWithTheProject() {
        PictureEditActivity editor = open();
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals(SaveActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        assertEquals(TestSupport.prefs().getLong("projectId", -1), SaveActivity.currentProject.getProjectId());
        // The project handed to SaveActivity has the source width of 400, not the editor's 800.
        assertEquals(400, SaveActivity.currentProject.getImageWidth());
    }
}
