/*
 * Plays a finished GIF or video file handed in through the "uri" extra and lets the user share it
 * or set it as a live wallpaper. onCreate turns the path into the static videoPath and the
 * extension field, and those two values steer every later step: non-GIF files loop in the
 * VideoView, the share buttons pick MIME types from the extension, and the wallpaper button stores
 * the path in the "path" preference before opening the live-wallpaper screen. Back presses open a
 * chain of rating dialogs until the "rate" preference is true.
 */
package com.mimenia.cinemagraph.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Movie;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.MediaController;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mimenia.cinemagraph.pro.brush.ImageUtils;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class VideoPlayActivity extends AppCompatActivity {
    /**
     * Set from the "uri" extra in onCreate and read by the button listeners; being static, a later
     * instance overwrites the value an earlier one still uses.
     */
    static String videoPath;
    static AlertDialog loadingDialog;
    /**
     * Assigned only when the file name holds an underscore; otherwise it keeps whatever an earlier
     * instance stored.
     */
    static String imageName;
    VideoView videoView;
    /**
     * Suffix from the last dot, dot included, such as ".gif" or ".mp4"; compared
     * case-insensitively to choose GIF or video handling.
     */
    String extension;
    FloatingActionButton wallpaperButton;
    FloatingActionButton shareButton;
    private String userName;
    Movie movie;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * From the "type" extra, default 1; value 0 makes the exit paths open GalleryActivity before
     * finishing.
     */
    private int type;
    Uri uri;

    public static boolean isAmazonDevice() {
        return Build.MANUFACTURER.equals("Amazon");
    }

    /**
     * Strips this class's own frames from a new exception, so its trace starts at the first frame
     * outside this class, such as an anonymous listener's onClick.
     */
    private static <T extends Throwable> T sanitizeThrowable(T th) {
        return trimStackTrace(th, VideoPlayActivity.class.getName());
    }

    // Drops every stack frame up to and including the last one belonging to the given class.
    static <T extends Throwable> T trimStackTrace(T throwable, String className) {
        // Example: a trace [throwParameterIsNullException, checkParameterNotNull, getShareUri,
        // onClick, ...] with the first three in this class gives lastIndex 2 and keeps onClick
        // onward; with no matching frame lastIndex stays -1 and nothing is dropped, and if the
        // last frame matches the trace becomes empty.
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int length = stackTrace.length;
        int lastIndex = -1;
        for (int i = 0; i < length; i++) {
            if (className.equals(stackTrace[i].getClassName())) {
                lastIndex = i;
            }
        }
        List<StackTraceElement> list = Arrays.asList(stackTrace);
        List<StackTraceElement> trimmed = list.subList(lastIndex + 1, length);
        throwable.setStackTrace(trimmed.toArray(new StackTraceElement[trimmed.size()]));
        return throwable;
    }

    /**
     * Throws IllegalStateException with "<expression> must not be null"; used on returned values
     * rather than on arguments.
     */
    public static void checkNotNull(Object value, String expression) {
        if (value == null) {
            throw sanitizeThrowable(new IllegalStateException(expression + " must not be null"));
        }
    }

    /**
     * Always throws: the message names the class and method of the frame picked below plus the
     * parameter, and this class's frames are trimmed before the throw.
     */
    private static void throwParameterIsNullException(String paramName) {
        // Index 3 is the caller of the public null-check method.
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
        IllegalArgumentException illegalArgumentException = new IllegalArgumentException("Parameter specified as non-null is null: method " + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + ", parameter " + paramName);
        sanitizeThrowable(illegalArgumentException);
        throw illegalArgumentException;
    }

    public static void checkParameterNotNull(Object value, String paramName) {
        if (value == null) {
            throwParameterIsNullException(paramName);
            // Never reached, because throwParameterIsNullException always throws.
            throw null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one the wallpaper button uses, so this toast follows only the
        // live-wallpaper screen returning RESULT_OK.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Toast.makeText(this, "Set As a Wallpaper", Toast.LENGTH_SHORT).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The rating prompt comes first: until some dialog path stores "rate" as true, back opens
        // showRateDialog instead of leaving; after that, type 0 reopens GalleryActivity and any
        // other type does the default back handling.
        if (!this.preferences.getBoolean("rate", false)) {
            showRateDialog();
        } else if (this.type == 0) {
            startActivity(new Intent(this, GalleryActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_play);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        loadingDialog = new SpotsDialog(this, R.style.CustomUpload);
        loadingDialog.setCancelable(false);
        // Named preference file shared with appIntro; the editor is kept so the wallpaper button
        // and the rating dialogs can write through it.
        this.preferences = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        this.editor = this.preferences.edit();
        View shareImageButton = findViewById(R.id.btnShareIMG);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        this.userName = this.preferences.getString("name", null);
        this.wallpaperButton = findViewById(R.id.btn_setwallpaper);
        this.shareButton = findViewById(R.id.btn_share);
        // The intent must carry a "uri" string holding a file path with an extension; without the
        // extra, the parsing and substring calls below fail.
        this.uri = Uri.parse(getIntent().getStringExtra("uri"));
        videoPath = getIntent().getStringExtra("uri");
        // Example: "/dir/scene_12.mp4" gives "scene_12.mp4", then "scene_12", and since it holds
        // an underscore imageName becomes "scene"; a name with no dot makes lastIndexOf return -1
        // and substring throw.
        String substring = videoPath.substring(videoPath.lastIndexOf("/") + 1);
        substring = substring.substring(0, substring.lastIndexOf("."));
        if (substring.contains("_")) {
            imageName = substring.substring(0, substring.lastIndexOf("_"));
            System.out.println("sourceimage name" + imageName);
            // Looks for a PNG with the same base name in the images folder under the public
            // Pictures directory and prints its path and whether it exists.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.images_folder) + "/" + imageName + ".png");
            System.out.println("filepath" + file.getAbsolutePath());
            System.out.println("file is exist" + file.exists());
            if (file.exists()) {
                file.getAbsolutePath();
            }
        }
        this.type = getIntent().getIntExtra("type", 1);
        this.extension = videoPath.substring(videoPath.lastIndexOf("."));
        shareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createChooser;
                String title;
                // A non-null launch intent means the named package is installed; then a SEND
                // intent is pinned to it with the stream from getShareUri, otherwise its market
                // details page opens instead.
                if (VideoPlayActivity.this.getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.SEND");
                    intent.setPackage("com.instagram.android");
                    // GIFs go out as image/gif; every other extension is sent as video/mp4.
                    if (VideoPlayActivity.this.extension.equalsIgnoreCase(".gif")) {
                        intent.putExtra("android.intent.extra.STREAM", getShareUri(VideoPlayActivity.this, new File(VideoPlayActivity.videoPath))).setType("image/gif");
                        title = "Share Gif";
                    } else {
                        intent.putExtra("android.intent.extra.STREAM", getShareUri(VideoPlayActivity.this, new File(VideoPlayActivity.videoPath))).setType("video/mp4");
                        title = "Share Video";
                    }
                    createChooser = Intent.createChooser(intent, title);
                    createChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    createChooser = new Intent("android.intent.action.VIEW");
                    createChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    createChooser.setData(Uri.parse("market://details?id=com.instagram.android"));
                }
                VideoPlayActivity.this.startActivity(createChooser);
            }
        });
        this.videoView = findViewById(R.id.videoView);
        // GIF files get no media controller, playback or loop listener; only non-GIF files play in
        // the VideoView, and onResume keeps the same split.
        if (!this.extension.equalsIgnoreCase(".gif")) {
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(this.videoView);
            this.videoView.setMediaController(mediaController);
            ThumbnailUtils.createVideoThumbnail(this.uri.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            this.videoView.setVideoURI(this.uri);
            this.videoView.requestFocus();
            // Called before preparation finishes; VideoView records the request and starts
            // playback once the media is prepared.
            this.videoView.start();
            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                }
            });
            // Loop the video.
            this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    VideoPlayActivity.this.videoView.start();
                }
            });
        }
        this.wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(new AlphaAnimation(1.0f, 0.8f));
                Intent intent = new Intent();
                VideoPlayActivity.this.movie = Movie.decodeFile(VideoPlayActivity.videoPath);
                // GIFWallpaperService plays the file that the "path" preference names.
                VideoPlayActivity.this.editor.putString("path", VideoPlayActivity.videoPath).commit();
                // Above API 16 the system preview opens on GIFWallpaperService directly; this
                // app's own live wallpaper is cleared first, so that the service starts again on
                // the new file, and any other wallpaper stays until the preview sets this one.
                // Older versions get the generic live-wallpaper chooser.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    WallpaperInfo current = WallpaperManager.getInstance(view.getContext()).getWallpaperInfo();
                    if (current != null && current.getPackageName().equals(getPackageName())) try {
                        WallpaperManager.getInstance(view.getContext()).clear();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                    String packageName = GIFWallpaperService.class.getPackage().getName();
                    String canonicalName = GIFWallpaperService.class.getCanonicalName();
                    intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(packageName, canonicalName));
                } else {
                    intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                }
                VideoPlayActivity.this.startActivityForResult(intent, 0);
            }
        });
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(new AlphaAnimation(1.0f, 0.8f));
                // userName comes from the "name" preference read in onCreate and may be null, in
                // which case null goes into the subject and title extras.
                shareVideo(userName, VideoPlayActivity.videoPath, view.getContext());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback when the activity returns to the foreground, such as after the share
        // chooser or wallpaper preview; GIFs have no VideoView setup to restart.
        if (!this.extension.equalsIgnoreCase(".gif")) {
            this.videoView.start();
        }
    }

    /**
     * First dialog of the rating chain: a 5-star bar starting at 0 whose label follows the rating,
     * a rate button that branches on it, and a No Thanks button that leaves without storing
     * "rate", so back asks again on the next visit.
     */
    private void showRateDialog() {
        final Dialog dialog = new Dialog(this, R.style.ThemeWithNoCorners);
        dialog.setContentView(R.layout.rateapp_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
        final TextView descriptionText = dialog.findViewById(R.id.txtDescription);
        final TextView rateText = dialog.findViewById(R.id.ratetext);
        Button rateButton = dialog.findViewById(R.id.btn5StareRate);
        Button noThanksButton = dialog.findViewById(R.id.btnNoThanks);
        Button homeButton = dialog.findViewById(R.id.btnhome);
        final RatingBar ratingBar = dialog.findViewById(R.id.ratingbar);
        ratingBar.setNumStars(5);
        ratingBar.setRating(0.0f);
        if (ratingBar.getRating() == 0.0f) {
            descriptionText.setVisibility(View.VISIBLE);
        }
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Ratings match in half-star pairs, e.g. 3.5 or 4.0 shows "Liked it"; any other
                // value, including 0, hides the label and shows the description again.
                if (rating == 0.5f || rating == 1.0f) {
                    descriptionText.setVisibility(View.GONE);
                    rateText.setVisibility(View.VISIBLE);
                    rateText.setTextColor(VideoPlayActivity.this.getResources().getColor(R.color.gray));
                    rateText.setText("Hated it");
                } else if (rating == 1.5f || rating == 2.0f) {
                    descriptionText.setVisibility(View.GONE);
                    rateText.setVisibility(View.VISIBLE);
                    rateText.setText("Disliked it");
                    rateText.setTextColor(VideoPlayActivity.this.getResources().getColor(R.color.gray));
                } else if (rating == 2.5f || rating == 3.0f) {
                    descriptionText.setVisibility(View.GONE);
                    rateText.setVisibility(View.VISIBLE);
                    rateText.setTextColor(VideoPlayActivity.this.getResources().getColor(R.color.Gray));
                    rateText.setText("It's ok");
                } else if (rating == 3.5f || rating == 4.0f) {
                    descriptionText.setVisibility(View.GONE);
                    rateText.setVisibility(View.VISIBLE);
                    rateText.setTextColor(VideoPlayActivity.this.getResources().getColor(R.color.Gray));
                    rateText.setText("Liked it");
                } else if (rating == 4.5f || rating == 5.0f) {
                    descriptionText.setVisibility(View.GONE);
                    rateText.setVisibility(View.VISIBLE);
                    rateText.setTextColor(VideoPlayActivity.this.getResources().getColor(R.color.Gray));
                    rateText.setText("Loved it");
                } else {
                    descriptionText.setVisibility(View.VISIBLE);
                    rateText.setVisibility(View.GONE);
                }
            }
        });
        homeButton.setVisibility(View.GONE);
        ImageUtils.setPressAnimation(this, rateButton);
        ImageUtils.setPressAnimation(this, noThanksButton);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ratings above 4.0 (4.5 or 5 on half steps) lead to the store dialog, any other
                // nonzero rating leads to the feedback form, and 0 keeps this dialog open with a
                // toast.
                if (ratingBar.getRating() > 4.0f) {
                    dialog.dismiss();
                    VideoPlayActivity.this.showRateOnGoogleDialog();
                } else if (ratingBar.getRating() != 0.0f) {
                    dialog.dismiss();
                    VideoPlayActivity.this.showFeedbackDialog();
                } else {
                    Toast.makeText(view.getContext(), "Please select star to give rate", Toast.LENGTH_SHORT).show();
                }
            }
        });
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (VideoPlayActivity.this.type == 0) {
                    VideoPlayActivity.this.startActivity(new Intent(VideoPlayActivity.this, GalleryActivity.class));
                }
                VideoPlayActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Feedback form reached from ratings up to 4.0: Submit needs at least one checked reason and
     * then stores "rate" as true but keeps this activity open, so the next back press leaves
     * normally; Cancel leaves without storing it.
     */
    private void showFeedbackDialog() {
        final Dialog dialog = new Dialog(this, R.style.ThemeWithNoCorners);
        dialog.setContentView(R.layout.user_feedback);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
        Button cancelButton = dialog.findViewById(R.id.btncancel);
        Button submitButton = dialog.findViewById(R.id.btnsubmit);
        final CheckBox reason1 = dialog.findViewById(R.id.chk_reason1);
        final CheckBox reason2 = dialog.findViewById(R.id.chk_reason2);
        final CheckBox reason3 = dialog.findViewById(R.id.chk_reason3);
        final CheckBox reason4 = dialog.findViewById(R.id.chk_reason4);
        ImageUtils.setPressAnimation(this, cancelButton);
        ImageUtils.setPressAnimation(this, submitButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (VideoPlayActivity.this.type == 0) {
                    VideoPlayActivity.this.startActivity(new Intent(VideoPlayActivity.this, GalleryActivity.class));
                }
                VideoPlayActivity.this.finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reason1.isChecked() || reason2.isChecked() || reason3.isChecked() || reason4.isChecked()) {
                    dialog.dismiss();
                    VideoPlayActivity.this.editor.putBoolean("rate", true);
                    VideoPlayActivity.this.editor.apply();
                    VideoPlayActivity.this.editor.commit();
                } else {
                    Toast.makeText(view.getContext(), "Please Select one option to give your feedback", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Store prompt reached from ratings above 4.0: its rate button opens the market page, stores
     * "rate" and dismisses only the dialog, while Cancel finishes the activity with "rate" still
     * false.
     */
    private void showRateOnGoogleDialog() {
        final Dialog dialog = new Dialog(this, R.style.ThemeWithNoCorners);
        dialog.setContentView(R.layout.rate_on_google_dialog);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
        Button rateOnGoogleButton = dialog.findViewById(R.id.btnrateongoogle);
        Button cancelButton = dialog.findViewById(R.id.btncancel);
        ImageUtils.setPressAnimation(this, cancelButton);
        ImageUtils.setPressAnimation(this, rateOnGoogleButton);
        rateOnGoogleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoPlayActivity.this.openPlayStore();
                VideoPlayActivity.this.editor.putBoolean("rate", true);
                VideoPlayActivity.this.editor.apply();
                VideoPlayActivity.this.editor.commit();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (VideoPlayActivity.this.type == 0) {
                    VideoPlayActivity.this.startActivity(new Intent(VideoPlayActivity.this, GalleryActivity.class));
                }
                VideoPlayActivity.this.finish();
            }
        });
        dialog.show();
    }

    private void openPlayStore() {
        Intent intent = new Intent("android.intent.action.VIEW");
        // Details page for this app's own package name; no chooser is built, so the system
        // resolves the market scheme itself.
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
    }

    public final Uri getShareUri(Context context, File file) {
        checkParameterNotNull(context, "context");
        checkParameterNotNull(file, "file");
        if (isAmazonDevice()) {
            Uri fromFile = Uri.fromFile(file);
            checkNotNull(fromFile, "Uri.fromFile(file)");
            return fromFile;
        }
        return getFileProviderUri(context, file);
    }

    /**
     * The authority string must match a FileProvider declared for the app, and the file must lie
     * under one of its configured paths, or getUriForFile throws IllegalArgumentException.
     */
    public final Uri getFileProviderUri(Context context, File file) {
        checkParameterNotNull(context, "context");
        checkParameterNotNull(file, "file");
        Uri fileUri = FileProvider.getUriForFile(context, "com.mimenia.cinemagraph.pro.free.provider", file);
        checkNotNull(fileUri, "FileProvider.getUriForFi\u2026context, AUTHORITY, file)");
        return fileUri;
    }

    /**
     * Shares through the media scanner: the file is scanned first and the chooser opens in the
     * scan callback with the content URI the scanner returned, which is null when the scan fails.
     */
    public void shareVideo(final String userName, String path, final Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
                Intent intent = new Intent("android.intent.action.SEND");
                // The MIME type reads this activity's extension field, not the path argument, so
                // the path passed in is expected to be videoPath.
                intent.setType(extension.equalsIgnoreCase(".gif") ? "image/gif" : "video/*");
                intent.putExtra("android.intent.extra.SUBJECT", userName);
                intent.putExtra("android.intent.extra.TITLE", userName);
                intent.putExtra("android.intent.extra.TEXT", context.getResources().getString(R.string.share_msg));
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share_video)));
            }
        });
    }
}
