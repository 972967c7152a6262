/*
 * Screen that runs a GifExportTask to export SaveActivity.currentProject into the videos folder as
 * an .mp4 or a .gif. It shows a randomly picked animation, a circular progress bar and a
 * percentage label while the export runs. On re-creation after a configuration change, onCreate
 * reattaches the task kept in SaveActivity.retainedState rather than starting another. After a
 * save, it stores the file's path and name in preferences, waits two seconds, opens
 * VideoPlayActivity on the file and finishes. Back asks for confirmation before cancelling the
 * task and closing.
 */
package com.mimenia.cinemagraph.pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.mimenia.cinemagraph.pro.adutils.AdHelper;
import com.mimenia.cinemagraph.pro.brush.GifExportTask;
import com.mimenia.cinemagraph.pro.brush.ImageUtils;

import ads.mediation.loader.NativeAdLoader;
import ads.mediation.loader.NativeAdSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class ProgressActivity extends AppCompatActivity {
    /**
     * Starts out true and is set true again when the user confirms cancelling.
     */
    public static boolean cancelRequested = true;
    /**
     * progressBar and percentageText are static, so they belong to the class rather than to one
     * instance; onCreate assigns them from the layout each time the screen is created.
     */
    public static CircularProgressBar progressBar;
    public static TextView percentageText;
    /**
     * Set to null in onSaved, so a later back press or configuration change does not cancel or
     * retain a finished task.
     */
    public GifExportTask saveTask;
    File outputFile;
    LottieAnimationView animationView;
    /**
     * Read from the "water_mark" extra (default false) and passed to startSaving as showTopBar;
     * true turns on the task's top bar.
     */
    boolean useWatermark;
    Bitmap bannerBitmap;
    LinearLayout adLayout;
    String projectName;
    /**
     * Five raw animation resources; onCreate plays one of them, chosen at random.
     */
    ArrayList<Integer> animationRawIds = new ArrayList<Integer>() {{
        add(R.raw.acrobatics);
        add(R.raw.funky_chicken);
        add(R.raw.techno_penguin);
        add(R.raw.walking);
        add(R.raw.the_final_frontier);
    }};

    /**
     * Requires SaveActivity.currentProject to be non-null, because its time and resolution are
     * read directly to set the task's duration and size.
     */
    private void startSaving(boolean showTopBar) {
        setFinishOnTouchOutside(false);
        // Rotation stays fixed while the export runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        saveTask = new GifExportTask(this, SaveActivity.currentProject);
        this.saveTask.setDurationMs(SaveActivity.currentProject.getTime());
        this.saveTask.setSize(SaveActivity.currentProject.getResolution());
        this.saveTask.setShowTopBar(showTopBar);
        getResources().getString(R.string.project_folder);
        projectName = PictureEditActivity.projectKey;
        // The file name is PictureEditActivity.projectKey plus an extension chosen by
        // SaveActivity.gifFormat. For example, the key "p1" with gifFormat false gives <videos
        // folder>/p1.mp4, and with gifFormat true gives p1.gif.
        if (!SaveActivity.gifFormat) {
            this.outputFile = new File(ImageUtils.getMoviesDirectory(getResources().getString(R.string.videos_folder)).getPath() + "/" + projectName + ".mp4");
        } else {
            this.outputFile = new File(ImageUtils.getMoviesDirectory(getResources().getString(R.string.videos_folder)).getPath() + "/" + projectName + ".gif");
        }
        this.saveTask.setListener(new GifExportTask.ProgressListener() {
            @Override
            public void onStart(final int totalFrames) {
            }

            @Override
            public void onFrame(final int frameCount) {

            }

            @Override
            public void onError(String err) {
                // The toast is posted to the UI thread; a null error message is replaced by
                // "Saving failed".
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A cancel confirmed on back has closed the screen; its interruption is no
                        // error to show.
                        if (!isFinishing()) {
                            Toast.makeText(ProgressActivity.this, err != null ? err : "Saving failed", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // On error, touch-outside finishing and rotation come back so the user can leave.
                setFinishOnTouchOutside(true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            @Override
            public void onSaved(final File file) {
                // Cleared first, so the task is no longer reachable through saveTask.
                saveTask = null;
                Toast.makeText(ProgressActivity.this, getResources().getString(R.string.video_save_msg), Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A cancel confirmed during the delay has closed the screen already.
                        if (isFinishing()) {
                            return;
                        }
                        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        String path = file.getAbsolutePath();
                        // Keeps the text after the last "/", for example "…/p1.mp4" becomes
                        // "p1.mp4". A path with no "/" gives lastIndexOf -1, so the whole path is
                        // kept.
                        String name = path.substring(path.lastIndexOf("/") + 1);
                        editor.putString("path", path);
                        editor.putString("name", name);
                        editor.commit();

                        Intent intent = new Intent(ProgressActivity.this, VideoPlayActivity.class);
                        intent.putExtra("uri", path);
                        // The player receives the absolute path as "uri" and 0 as "type".
                        intent.putExtra("type", 0);
                        startActivity(intent);

                        finish();
                    }
                }, 2000);
            }
        });
        // The decoded banner bitmap is passed to execute as the third argument, while the bottom
        // bar is turned off.
        this.bannerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mobanner, null);
        this.saveTask.setShowBottomBar(false);
        this.saveTask.execute(this.outputFile.getPath(), this.projectName, this.bannerBitmap);
    }

    /**
     * "No" only closes the dialog, so the export keeps running. "Yes" cancels the task with
     * interruption, unless it is null or already cancelled, and then finishes the screen.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this, R.style.MyDialog).setTitle("Alert!").setMessage("Are You Sure You Want to Cancel This Creation?").setNegativeButton(Html.fromHtml("<font color='#5ae08d'>No</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        }).setPositiveButton(Html.fromHtml("<font color='#5ae08d'>Yes</font>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cancelRequested = true;
                if (saveTask != null && !saveTask.isCancelled()) {
                    saveTask.cancel(true);
                }

                finish();
            }
        }).show();
    }

    /**
     * The random index comes from end = 5 - 1 = 4, so nextInt(5) + 0 yields 0 to 4, which covers
     * each of the five animations.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.progress_activity);
        this.animationView = findViewById(R.id.animation_view);
        Random r = new Random();
        int start = 0;
        int end = animationRawIds.size() - 1;
        int random = r.nextInt(end - start + 1) + start;
        animationView.setAnimation(animationRawIds.get(random));

        this.adLayout = findViewById(R.id.linearAdNative);
        // The native ad loads only when "show_ads" is on, which is the default.
        if (PreferenceHelper.getBoolean("show_ads", true)) {
            AdHelper.setup(this, false);
            NativeAdLoader.load(this, this.adLayout, AdHelper.progressNativeIdPrimary, AdHelper.progressNativeIdSecondary,
                    AdHelper.progressNativeIdTertiary, NativeAdSize.BIG, R.layout.ad_google_layout_300_dp,
                    R.layout.ad_facebook_layout_300_dp, MyApplication.getSharedListOne(), MyApplication.getSharedListTwo());
        }
        this.percentageText = findViewById(R.id.percentage);
        this.progressBar = findViewById(R.id.progress2);
        this.useWatermark = getIntent().getBooleanExtra("water_mark", false);
        // retainedState is written in onRetainCustomNonConfigurationInstance just before a
        // configuration-change re-creation. setActivity points the old task at this new screen,
        // and the progress bar is prepared again only if the task is still running.
        if (SaveActivity.retainedState != null) {
            this.saveTask = SaveActivity.retainedState;
            this.saveTask.setActivity(this);
            if (this.saveTask.isRunning()) {
                setFinishOnTouchOutside(false);
                this.saveTask.prepareProgressBar();
            }
        } else {
            // A new export starts only when no task was handed on.
            startSaving(this.useWatermark);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * completeProgress is called on the task before it is handed on. onCreate picks the task up
     * from the static SaveActivity.retainedState, not from this return value.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        if (this.saveTask != null) {
            this.saveTask.completeProgress();
        }
        SaveActivity.retainedState = this.saveTask;
        return this.saveTask;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
