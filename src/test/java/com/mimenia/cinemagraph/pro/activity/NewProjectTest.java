/*
 * Follows a new project from the home screen through the image picker to the crop screen and its
 * saved result. The picker test fills the fake media store with three images in separate folders
 * under the files dir. It then hands the picker's result back to Home1 with receiveResult and
 * checks that crop gets the picked path. The crop tests build CropActivity on a written image,
 * choose ratio presets by index and read the cropped size, then press done and check the JPEG
 * stored under newuri. Storage permissions are granted in setUp.
 */
package com.mimenia.cinemagraph.pro.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimenia.cinemagraph.pro.Home1;
import com.mimenia.cinemagraph.pro.PictureEditActivity;
import com.mimenia.cinemagraph.pro.PreferenceHelper;
import com.mimenia.cinemagraph.pro.R;
import com.mimenia.cinemagraph.pro.TestSupport;
import com.mimenia.cinemagraph.pro.crop.CropImageView;
import com.mimenia.cinemagraph.pro.imagepicker.ui.imagepicker.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NewProjectTest {
    /**
     * The cursor's columns: row id, display name, and _data holding the file path.
     */
    private static final String[] COLUMNS = {"_id", "_display_name", "_data"};

    @Before
    public void setUp() {
        TestSupport.reset();
        shadowOf(TestSupport.app()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    /**
     * writeImage always writes to the files dir root, so the image is moved into the folder whose
     * name the picker shows as the album.
     */
    private static File imageIn(String folder, String name, int width, int height) throws Exception {
        File dir = new File(TestSupport.app().getFilesDir(), folder);
        dir.mkdirs();
        File image = TestSupport.writeImage(name, width, height);
        File moved = new File(dir, name + ".png");
        assertTrue(image.renameTo(moved));
        return moved;
    }

    @Test
    public void thePickerListsEachFolderAndHandsThePickedImageToCrop() throws Exception {
        File beach = imageIn("Beach", "sea", 40, 20);
        File city = imageIn("City", "street", 20, 40);
        // A second "City" folder in another parent tests that albums are told apart by folder, not
        // by name.
        File otherCity = imageIn("Old/City", "square", 20, 20);
        MatrixCursor images = new MatrixCursor(COLUMNS);
        images.addRow(new Object[]{1L, "sea.png", beach.getPath()});
        images.addRow(new Object[]{2L, "street.png", city.getPath()});
        images.addRow(new Object[]{3L, "square.png", otherCity.getPath()});
        TestSupport.MediaStoreProvider.images = images;

        Home1 home = TestSupport.start(Home1.class);
        home.findViewById(R.id.new_project).performClick();
        Intent pick = TestSupport.nextStarted();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.picker_list);
        TestSupport.idle(100);
        // folders of the same name are albums of their own
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Albums", ((TextView) picker.findViewById(R.id.picker_title)).getText().toString());

        // Row 1 is the City folder holding street.png, the one image counted after opening it.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.idle(100);
        assertEquals("City", ((TextView) picker.findViewById(R.id.picker_title)).getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing an image finishes the picker with its result set.
        assertTrue(picker.isFinishing());

        // Hands the picker's result to Home1 as the system would; Home1 then starts CropActivity
        // with the image path.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent crop = TestSupport.nextStarted();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(city.getPath(), crop.getStringExtra("path"));
    }

    private CropActivity openCrop(int width, int height) throws Exception {
        File image = TestSupport.writeImage("photo", width, height);
        Intent intent = new Intent(TestSupport.app(), CropActivity.class).putExtra("path", image.getPath());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        TestSupport.idle(100);
        return crop;
    }

    @Test
    public void ratioPresetsFixTheCropBox() throws Exception {
        CropActivity crop = openCrop(200, 100);
        CropImageView view = crop.findViewById(R.id.cropImageView);
        RecyclerView ratios = crop.findViewById(R.id.recyclerViewCropItem);
        // Fourteen ratio presets.
        assertEquals(14, ratios.getAdapter().getItemCount());
        // With no preset chosen, the crop box covers the whole 200x100 image.
        Bitmap whole = view.getCroppedImage();
        assertEquals(200, whole.getWidth());
        assertEquals(100, whole.getHeight());

        // Index 1 gives a square, the largest that fits: 100x100.
        crop.onRatioSelected(1);
        assertEquals(100, view.getCroppedImage().getWidth());
        assertEquals(100, view.getCroppedImage().getHeight());
        // Index 2 gives a 3:1 box at full width: 200 / 3 = 66.7, rounded to 67.
        crop.onRatioSelected(2);
        assertEquals(200, view.getCroppedImage().getWidth());
        assertEquals(67, view.getCroppedImage().getHeight());
        // Index 5 gives a 9:16 box at full height: 100 × 9 / 16 = 56.25, rounded to 56.
        crop.onRatioSelected(5);
        assertEquals(56, view.getCroppedImage().getWidth());
        assertEquals(100, view.getCroppedImage().getHeight());
        // Index 0 leaves the previous box as it was, so the width stays 56.
        crop.onRatioSelected(0);
        assertEquals(56, view.getCroppedImage().getWidth());
    }

    private void assertDoneSavesTheCrop(CropActivity crop) {
        // A square on the 90x60 image is 60x60, the size checked below.
        crop.onRatioSelected(1);
        crop.findViewById(R.id.done).performClick();
        assertEquals(PictureEditActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        // Done writes -1 under projectId for the new crop, and the path of the written file under
        // newuri.
        assertEquals(-1, TestSupport.prefs().getLong("projectId", 0));
        String path = TestSupport.prefs().getString("newuri", null);
        // The path is the assert's message, so a failure shows the actual file name.
        assertTrue(path, path.contains("MimeNiaCropImage") && path.endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, which gives the type and size without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(60, options.outWidth);
        assertEquals(60, options.outHeight);
        assertTrue(CropActivity.forceReload);
    }

    @Test
    public void doneWritesTheCroppedJpegWithAndWithoutAds() throws Exception {
        assertDoneSavesTheCrop(openCrop(90, 60));
        // Sets show_ads false and then clears the preference file that prefs() reads, so the
        // second crop starts with no newuri or projectId.
        PreferenceHelper.putBoolean("show_ads", false);
        TestSupport.prefs().edit().clear().commit();
        assertDoneSavesTheCrop(openCrop(90, 60));
    }

    @Test
    public void anUnreadablePathLeavesTheViewEmptyAndDoneOpensNothing() {
        Intent intent = new Intent(TestSupport.app(), CropActivity.class).putExtra("path", "/nowhere/missing.png");
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // The missing file loads no image, so getCroppedImage is null.
        assertNull(((CropImageView) crop.findViewById(R.id.cropImageView)).getCroppedImage());
        PreferenceHelper.putBoolean("show_ads", false);
        crop.findViewById(R.id.done).performClick();
        // Done only shows a toast and writes no newuri; back then finishes the activity without
        // starting another.
        assertEquals("The image could not be saved", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.prefs().getString("newuri", null));
        crop.onBackPressed();
        assertTrue(crop.isFinishing());
        assertNull(TestSupport.nextStarted());
    }
}
