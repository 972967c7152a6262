/*
 * The app's home screen. It lists saved projects in a horizontal strip, starts a new project
 * through a single-image picker that hands the picked path to CropActivity, and opens the gallery
 * of creations, a share sheet and two social pages. When the "show_ads" preference is on, onCreate
 * loads a native ad and creates the interstitial manager. The new-project and my-creation buttons
 * then record their choice in pendingAction, show the interstitial and return.
 * PendingActionRunner, passed to every interstitial load, reads pendingAction to run either the
 * picker or the gallery path. onStart re-reads the project list on every start and reloads the
 * interstitial when it is not loaded.
 */
package com.mimenia.cinemagraph.pro;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimenia.cinemagraph.pro.activity.CropActivity;
import com.mimenia.cinemagraph.pro.adapter.ThumbAdapter;
import com.mimenia.cinemagraph.pro.adutils.AdHelper;
import com.mimenia.cinemagraph.pro.brush.ImageUtils;
import com.mimenia.cinemagraph.pro.config.AdGate;
import com.mimenia.cinemagraph.pro.db.ProjectStore;
import com.mimenia.cinemagraph.pro.imagepicker.ui.imagepicker.ImagePicker;
import com.mimenia.cinemagraph.pro.media.model.Config;
import com.mimenia.cinemagraph.pro.media.model.SelectedImage;
import com.mimenia.cinemagraph.pro.model.Project;

import ads.mediation.loader.InterstitialAdManager;
import ads.mediation.loader.NativeAdLoader;
import ads.mediation.loader.NativeAdSize;
import ads.remote.task.AdsEventCallback;
import ads.remote.task.AdsURLAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Home1 extends AppCompatActivity {
    /**
     * Created in onCreate with a dark theme and a fixed "Loading data..." message, and made
     * non-cancelable; being static, it is reachable as Home1.loadingDialog from other classes.
     */
    public static ProgressDialog loadingDialog;
    TextView myProjectText;
    /**
     * Stays null when "show_ads" was false during onCreate, so every use below is null-checked and
     * the buttons then act at once.
     */
    InterstitialAdManager interstitialAd;
    /**
     * Only 0 (new project, image picker) or 1 (my creations, gallery) is assigned here; each
     * button sets it before showing the interstitial, and PendingActionRunner reads it afterwards.
     */
    int pendingAction;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    ImageView newProjectButton;
    ImageView myCreationButton;
    ImageView shareButton;
    ImageView facebookButton;
    ImageView instagramButton;
    PictureEditActivity.PermissionCallback loadCallback;
    TextView moreTextView;
    /**
     * projectUris and projectInfos are replaced together by refreshProjects, each from its own
     * ProjectStore call.
     */
    List<Uri> projectUris;
    ProjectStore projectStore;
    ThumbAdapter projectAdapter;
    ThumbAdapter.OnThumbClickListener projectClickListener;
    RecyclerView recyclerView;
    LinearLayout nativeAdLayout;
    List<Project> projectInfos = new ArrayList<>();
    /**
     * True only during the two-second window after a first back press; see onBackPressed.
     */
    boolean backPressedOnce = false;

    /**
     * Reads a JSON string stored under "ads_model_data", which must hold a string "ad_url" and a
     * boolean "ad_flag". If either key is missing or has the wrong type, getString or getBoolean
     * throws a JSONException, which is printed, and no task starts. The callback given to
     * AdsURLAsyncTask re-checks "show_ads" and then reloads the native ad into the same layout
     * and, when the manager exists, the interstitial.
     */
    private void loadAdsModel() {
        String json = PreferenceHelper.getString("ads_model_data", "");
        // An absent preference yields the "" default, so nothing is parsed or loaded.
        if (json != null && !json.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String url = jsonObject.getString("ad_url");
                boolean adFlag = jsonObject.getBoolean("ad_flag");

                new AdsURLAsyncTask(Home1.this, url, adFlag, new AdsEventCallback() {
                    @Override
                    public void onAdsEvent() {
                        if (PreferenceHelper.getBoolean("show_ads", true)) {
                            NativeAdLoader.load(Home1.this, nativeAdLayout, AdHelper.homeNativeIdPrimary,
                                    AdHelper.homeNativeIdSecondary, AdHelper.homeNativeIdTertiary,
                                    NativeAdSize.BIG, R.layout.ad_google_layout_300_dp, R.layout.ad_facebook_layout_300_dp,
                                    MyApplication.getSharedListOne(), MyApplication.getSharedListTwo());

                            // interstitialAd is null when ads were off during onCreate, even if
                            // "show_ads" has become true since.
                            if (interstitialAd != null) {
                                interstitialAd.load(AdHelper.interstitialIdPrimary, AdHelper.interstitialIdSecondary,
                                        AdHelper.interstitialIdTertiary, false, new PendingActionRunner());
                            }
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs from onStart, after onCreate has bound recyclerView, moreTextView, myProjectText and
     * projectClickListener; calling it earlier would dereference null views. It re-queries the
     * store each time and builds a new adapter rather than updating the old one.
     */
    void refreshProjects() {
        projectStore = ProjectStore.getInstance(this);
        projectUris = projectStore.getProjectUris();
        projectInfos = projectStore.getProjects();

        // With zero projects the strip, the "more" link and the heading are all hidden; with one
        // or more, all three show, and the strip holds one thumbnail per project in a horizontal
        // row.
        if (!projectUris.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            moreTextView.setVisibility(View.VISIBLE);
            myProjectText.setVisibility(View.VISIBLE);
            projectAdapter = new ThumbAdapter(projectUris, projectInfos, getApplicationContext(), projectClickListener);
            LinearLayoutManager layoutmanager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutmanager);
            recyclerView.setAdapter(projectAdapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            moreTextView.setVisibility(View.GONE);
            myProjectText.setVisibility(View.GONE);
        }
    }

    /**
     * Configures the picker for one image (multiple mode off, max size 1), browsing by folder and
     * without the camera. The result returns to onActivityResult under requestCode, which acts
     * only on 102.
     */
    public void openImagePicker(boolean multiSelect, int requestCode) {
        ArrayList<SelectedImage> selectedImages = new ArrayList<>();
        ImagePicker.Builder builder = ImagePicker.with(this);
        builder.setToolbarColor("#202125");
        builder.setStatusBarColor("#191a1e");
        builder.setToolbarTextColor("#FFFFFF");
        builder.setToolbarIconColor("#FFFFFF");
        builder.setProgressBarColor("#FFFFFF");
        builder.setBackgroundColor("#191a1e");
        builder.setCameraOnly(false);
        builder.setMultipleMode(false);
        builder.setFolderMode(true);
        builder.setShowCamera(false);
        builder.setFolderTitle("Albums");
        builder.setImageTitle("Galleries");
        builder.setDoneTitle("Done");
        builder.setLimitMessage("You have reached selection limit");
        builder.setMaxSize(1);
        builder.setRootDirectoryName("FOLDER_NAME");
        // An empty list, so no image starts out selected.
        builder.setSelectedImages(selectedImages);
        builder.setAlwaysShowDoneButton(true);
        builder.setRequestCode(requestCode);
        builder.setKeepScreenOn(true);
        builder.start();
    }

    /**
     * The picked image of the request 102 picker goes to CropActivity as its "path".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            ArrayList<SelectedImage> images = (ArrayList<SelectedImage>) data.getSerializableExtra(Config.EXTRA_IMAGES);
            if (images != null && !images.isEmpty()) {
                Intent intent = new Intent(this, CropActivity.class);
                intent.putExtra("path", images.get(0).getPath());
                startActivity(intent);
            }
        }
    }

    /**
     * Exits only on a second press within 2000 ms of the first. For example, presses at 0 s and
     * 1.5 s close the screen, while presses at 0 s and 2.5 s show the toast a second time because
     * the posted runnable has cleared the flag by then.
     */
    @Override
    public void onBackPressed() {
        if (this.backPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.backPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // Handler() binds to the calling thread's looper, here the main thread, so the flag is
        // reset on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_home);
        nativeAdLayout = findViewById(R.id.linear_native_ad);
        myProjectText = findViewById(R.id.tv_my_project);
        // A missing "show_ads" value counts as true, so ads load by default.
        if (PreferenceHelper.getBoolean("show_ads", true)) {
            AdHelper.setup(this, false);
            NativeAdLoader.load(this, nativeAdLayout, AdHelper.homeNativeIdPrimary, AdHelper.homeNativeIdSecondary,
                    AdHelper.homeNativeIdTertiary, NativeAdSize.BIG, R.layout.ad_google_layout_300_dp,
                    R.layout.ad_facebook_layout_300_dp, MyApplication.getSharedListOne(), MyApplication.getSharedListTwo());
            interstitialAd = new InterstitialAdManager(this);
        }
        // loadAdsModel can load the native ad a second time, from its async callback, into the
        // same layout.
        if (AdGate.isOpen()) {
            loadAdsModel();
        }
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // Makes sure the videos_folder directory exists under the public Movies directory; mkdirs
        // runs only when it is absent.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                getResources().getString(R.string.videos_folder));
        if (!file.exists()) {
            file.mkdirs();
        }

        // On grant, the callback only writes a log line.
        loadCallback = new PictureEditActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                Log.i("INFO", "LOADING LAST PROJECT ....");
            }
        };

        // Asks for both storage permissions together with request code 2, showing the two string
        // resources as the rationale title and text.
        ImageUtils.checkAndRequestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, getResources().getText(R.string.permission_read_write).toString(), getResources().getText(R.string.permission_text).toString(), 2, loadCallback);
        shareButton = findViewById(R.id.btn_share);
        facebookButton = findViewById(R.id.btn_fb);
        instagramButton = findViewById(R.id.btn_insta);
        moreTextView = findViewById(R.id.tv_more);
        recyclerView = findViewById(R.id.recyclerView);
        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Home1.this, ProjectListActivity.class);
                startActivity(i);
            }
        });
        // The same preference file, under preference_file_key, is where ProgressActivity stores
        // the saved file's "path" and "name".
        prefs = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        prefsEditor = prefs.edit();
        projectClickListener = new ThumbAdapter.OnThumbClickListener() {
            @Override
            public void onThumbClick(View view, long projectId) {
                // commit writes synchronously, so "projectId" is on disk before
                // PictureEditActivity starts.
                prefsEditor.putLong("projectId", projectId);
                prefsEditor.commit();
                Intent intent = new Intent(Home1.this, PictureEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        };

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is the playstore_link string with this app's package name
                // appended directly.
                String shareMessage = getResources().getString(R.string.playstore_link) + getPackageName();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "MimeNia");
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the page URL with ACTION_VIEW, so any app or browser that handles the
                    // link can show it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage/"));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage/"));
                    startActivity(intent2);
                    Log.e("FacebookAppNotFound", e.getMessage() == null ? "Message is empty" : e.getMessage());
                }
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.instagram.com/example_account/");

                // setPackage limits the intent to that one app. If the app is not installed,
                // startActivity throws ActivityNotFoundException and the same URL is opened
                // without a package, for example in a browser.
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                likeIng.setPackage("com.instagram.android");
                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.instagram.com/example_account/")));
                }
            }
        });
        ImageUtils.setPressAnimation(this, facebookButton);
        ImageUtils.setPressAnimation(this, shareButton);
        ImageUtils.setPressAnimation(this, instagramButton);
        newProjectButton = findViewById(R.id.new_project);
        ImageUtils.setPressAnimation(this, newProjectButton);
        newProjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the ad check so that PendingActionRunner, running after the ad, takes
                // the picker path.
                pendingAction = 0;
                // When an ad is due, the click ends at show(); the picker opens only through
                // PendingActionRunner.
                if (PreferenceHelper.getBoolean("show_ads", true)) {
                    if (interstitialAd != null) {
                        interstitialAd.show();
                        return;
                    }
                }
                // The request fires only when neither permission is granted, so if either one is
                // granted the picker opens directly.
                if (ContextCompat.checkSelfPermission(Home1.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Home1.this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Home1.this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    // 102 is the request code onActivityResult turns into a CropActivity launch.
                    openImagePicker(true, 102);
                }
            }
        });
        myCreationButton = findViewById(R.id.my_creation);
        myCreationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 steers PendingActionRunner to the gallery path.
                pendingAction = 1;
                if (PreferenceHelper.getBoolean("show_ads", true)) {
                    if (interstitialAd != null) {
                        interstitialAd.show();
                        return;
                    }
                }
                // As with the new-project button, any single granted storage permission is enough
                // to open the gallery directly.
                if (ContextCompat.checkSelfPermission(Home1.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Home1.this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Home1.this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    Intent intent = new Intent(Home1.this, GalleryActivity.class);
                    startActivity(intent);
                }
            }
        });
        ImageUtils.setPressAnimation(this, myCreationButton);
        // Only built here; the whole dialog setup happens in onCreate.
        loadingDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        loadingDialog.setMessage("Loading data...");
        loadingDialog.setCancelable(false);
    }

    /**
     * Ends the whole app process, including every other activity and any background work, whenever
     * this screen is destroyed, except when it is only re-created for a configuration change.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isChangingConfigurations())
            android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Refreshing on every start lets projects saved on other screens show up when the user returns
     * here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshProjects();

        // The interstitial is reloaded only when the manager exists and its loaded flag is false,
        // each time with a fresh PendingActionRunner.
        if (interstitialAd != null && !interstitialAd.loaded) {
            interstitialAd.load(AdHelper.interstitialIdPrimary, AdHelper.interstitialIdSecondary,
                    AdHelper.interstitialIdTertiary, false, new PendingActionRunner());
        }
    }

    // Carries out the action the user picked before the interstitial ad was shown.
    class PendingActionRunner implements InterstitialAdManager.AdFinishedListener {
        /**
         * For pendingAction 1, this opens the gallery; for 0, it opens the picker with 102. Any
         * other nonzero value does nothing. In both branches, the storage request with code 1 runs
         * only when neither permission is granted.
         */
        @Override
        public void onAdFinished() {

            if (pendingAction != 0) {
                if (pendingAction == 1) {
                    if (ContextCompat.checkSelfPermission(Home1.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(Home1.this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(Home1.this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        Intent intent = new Intent(Home1.this, GalleryActivity.class);
                        startActivity(intent);
                    }
                }
            } else if (ContextCompat.checkSelfPermission(Home1.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(Home1.this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(Home1.this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                openImagePicker(true, 102);
            }
        }
    }
}
