/*
 * Shows an image given by path in a crop view, lets the user pick a crop ratio from a horizontal
 * list, and on done saves the cropped result as a JPEG and opens PictureEditActivity. The list
 * adapter reports each pick back through onRatioSelected, which sets the crop view's aspect lock.
 * Saving writes the file path to shared preferences under newuri with projectId -1 and sets the
 * static forceReload flag before starting the editor. When ads are on, the done button shows an
 * interstitial instead, and the save runs from SaveAfterAdCallback once the ad finishes.
 */
package com.mimenia.cinemagraph.pro.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.mimenia.cinemagraph.pro.PictureEditActivity;
import com.mimenia.cinemagraph.pro.PreferenceHelper;
import com.mimenia.cinemagraph.pro.R;
import com.mimenia.cinemagraph.pro.adapter.CropRatioAdapter;
import com.mimenia.cinemagraph.pro.adutils.AdHelper;
import com.mimenia.cinemagraph.pro.brush.ImageUtils;
import com.mimenia.cinemagraph.pro.crop.CropImageView;

import ads.mediation.loader.BannerAdLoader;
import ads.mediation.loader.InterstitialAdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class CropActivity extends AppCompatActivity implements CropRatioAdapter.OnRatioSelectedListener{
    /**
     * Static, so it is shared by every instance and outlives this activity; each successful save
     * sets it to true before the editor opens.
     */
    public static boolean forceReload = true;
    LinearLayout adContainer;
    /**
     * Stays null when the show_ads preference is false, and the done button then saves at once.
     */
    InterstitialAdManager interstitialAd;
    CropImageView cropView;
    TextView doneButton;
    /**
     * Holds the last position from the ratio list; it is stored even for a position that no branch
     * handles.
     */
    int selectedRatio;
    RecyclerView ratioList;
    CropRatioAdapter ratioAdapter;
    String imagePath;
    ImageView backButton;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Parallel to ratioLabels: both hold 14 entries, and index i of each describes list position
     * i, the same number onRatioSelected receives. Adding a ratio means extending both arrays and
     * adding a branch there.
     */
    int ratioIcons[] = new int[]{R.drawable.ic_ratio_free_size_unselect, R.drawable.ic_ratio_1_1_unselect, R.drawable.ic_ratio_3_1_unselect, R.drawable.ic_ratio_3_2_unselect, R.drawable.ic_ratio_3_4_unselect,
            R.drawable.ic_ratio_9_16_unselect, R.drawable.ic_ratio_16_9_unselect, R.drawable.ic_ratio_1_1_unselect_facebook, R.drawable.ic_ratio_4_5_unselect_facebook, R.drawable.ic_ratio_9_16_unselect_facebook,
            R.drawable.ic_ratio_1_1_unselect_insta, R.drawable.ic_ratio_4_5_unselect_insta, R.drawable.ic_ratio_9_16_unselect_insta, R.drawable.ic_ratio_16_9_unselect_snap};
    String ratioLabels[] = new String[]{"Custom", "1:1", "3:1", "3:2", "3:4", "9:16", "16:9", "Post", "Post", "Story", "Post", "Post", "Story", "Snap"};

    /**
     * Writes into a MimeNiaCropImage folder under DCIM, creating it when absent. The JPEG uses
     * quality 100, and try-with-resources closes the stream on both the success and the failure
     * path.
     */
    private String saveCroppedBitmap( Bitmap croppedImage) {
        String imagePath = ImageUtils.getDcimDirectory("MimeNiaCropImage").getAbsolutePath();
        File dir = new File(imagePath);
        if (!dir.exists())
            dir.mkdirs();
        Random random = new Random();
        // The file name takes a random number from 0 to 9999, drawn again while a file with that
        // name exists, so no earlier crop is replaced.
        int n = 10000;
        n = random.nextInt(n);
        String fname = "Image_" + n + ".jpg";
        File file = new File(dir, fname);
        while (file.exists())
            file = new File(dir, "Image_" + random.nextInt(10000) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "The image could not be saved", Toast.LENGTH_SHORT).show();
            // An empty string is the failure signal: every caller checks isEmpty and stays on this
            // screen after the toast.
            return "";
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start while interstitialAd exists and its loaded flag is false.
        // SaveAfterAdCallback carries the save that the done button defers.
        if (interstitialAd != null && !interstitialAd.loaded) {
            interstitialAd.load(AdHelper.interstitialIdPrimary, AdHelper.interstitialIdSecondary, AdHelper.interstitialIdTertiary, false, new SaveAfterAdCallback());
        }
    }


    @Override
    public void onRatioSelected(int selectedPosition) {
        // Each fixed branch passes the two numbers in the order shown in that position's label.
        // For example, position 8 (a Post) locks the frame to 4:5. Several positions share a
        // ratio, such as 1, 7 and 10 at 1:1.
        this.selectedRatio = selectedPosition;

        if (selectedPosition == 0) {
            // Position 0 is Custom, so the ratio lock is turned off rather than set.
            cropView.setFixedAspectRatio(false);

        } else if (selectedPosition == 2) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(3, 1);

        } else if (selectedPosition == 3) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(3, 2);

        } else if (selectedPosition == 4) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(3, 4);

        } else if (selectedPosition == 5) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(9, 16);
        } else if (selectedPosition == 6) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(16, 9);

        } else if (selectedPosition == 1
                || selectedPosition==7) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(1, 1);

        } else if (selectedPosition == 8) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(4, 5);

        } else if (selectedPosition == 9) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(9, 16);

        } else if (selectedPosition == 10) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(1, 1);

        } else if (selectedPosition == 11) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(4, 5);

        } else if (selectedPosition == 13
                || selectedPosition==12 ) {
            cropView.setFixedAspectRatio(true);
            cropView.setAspectRatio(9, 16);
        }

    }


    @Override
    public void onBackPressed() {
        // Finishes without calling super, so a back press just closes this screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // The path extra may be absent. imagePath is then null, and the crop view gets no image.
        imagePath = getIntent().getStringExtra("path");
        prefs = getSharedPreferences(getString(R.string.preference_file_key),
                MODE_PRIVATE);
        // One editor is kept for the activity's life and reused by all three save blocks.
        prefsEditor = prefs.edit();
        cropView = findViewById(R.id.cropImageView);
        ratioList = findViewById(R.id.recyclerViewCropItem);
        doneButton = findViewById(R.id.done);
        backButton = findViewById(R.id.btn_back);
        adContainer = findViewById(R.id.ad_linear);
        // show_ads defaults to true, so ads load unless the preference was set to false. The
        // banner gets three ad unit ids from AdHelper plus a banner size for each network.
        if (PreferenceHelper.getBoolean("show_ads", true)) {
            AdHelper.setup(CropActivity.this, false);
            BannerAdLoader.load(CropActivity.this, adContainer, null, AdHelper.bannerIdPrimary, AdHelper.bannerIdSecondary, AdHelper.bannerIdTertiary, AdSize.BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            interstitialAd = new InterstitialAdManager(CropActivity.this);
        }


        ratioList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        ratioAdapter = new CropRatioAdapter(this, ratioIcons, ratioLabels, this);
        ratioList.setAdapter(ratioAdapter);

        if (imagePath != null) {
            // convert file to bitmap:
            File imgFile = new File(imagePath);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // Decodes at full size with default options. If decoding fails, the bitmap is null and
            // the crop view is left empty.
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), bitmapOptions);
            if (bitmap != null) {
                cropView.setImageBitmap(bitmap);
            }
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With ads on and interstitialAd set, the button only calls show(). Saving then
                // happens in SaveAfterAdCallback.onAdFinished(). The three save blocks must stay in step.
                if(PreferenceHelper.getBoolean("show_ads", true)) {
                    if (interstitialAd != null) {
                            interstitialAd.show();
                    }else {
                        String path = saveCroppedBitmap(cropView.getCroppedImage());
                        // An empty path means the save failed; returning keeps the user here
                        // instead of opening the editor with nothing saved.
                        if (path.isEmpty()) return;
                        Uri uri = Uri.parse(path);
                        // Stores the file path as a string under newuri, with projectId written as
                        // -1 beside it.
                        prefsEditor.putString("newuri", String.valueOf(uri));
                        prefsEditor.putLong("projectId", -1);
                        prefsEditor.apply();
                        prefsEditor.commit();
                        forceReload = true;
                        startActivity(new Intent(CropActivity.this, PictureEditActivity.class));
                    }
                }else {
                    String path = saveCroppedBitmap(cropView.getCroppedImage());
                    if (path.isEmpty()) return;
                    Uri uri = Uri.parse(path);
                    prefsEditor.putString("newuri", String.valueOf(uri));
                    prefsEditor.putLong("projectId", -1);
                    prefsEditor.apply();
                    prefsEditor.commit();
                    forceReload = true;
                    startActivity(new Intent(CropActivity.this, PictureEditActivity.class));
                }
            }
        });

    }


    /**
     * Runs when the interstitial finishes, as the listener handed to load in onStart. It does the
     * same save and hand-off as the button's direct paths.
     */
    class SaveAfterAdCallback implements InterstitialAdManager.AdFinishedListener {

        @Override
        public void onAdFinished() {
            String path = saveCroppedBitmap(cropView.getCroppedImage());
            if (path.isEmpty()) return;
            Uri uri = Uri.parse(path);
            prefsEditor.putString("newuri", String.valueOf(uri));
            prefsEditor.putLong("projectId", -1);
            prefsEditor.apply();
            prefsEditor.commit();
            forceReload = true;
            startActivity(new Intent(CropActivity.this, PictureEditActivity.class));
        }
    }
}
