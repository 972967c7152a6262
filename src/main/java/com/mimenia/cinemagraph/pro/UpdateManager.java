/*
 * Decides at splash time whether an update is needed, then either shows a blocking update dialog
 * or lets the splash screen move on. checkAppVersion must run first: it stores the activity that
 * later steps use and reads a JSON record with version, update_message and redirect_link from
 * PreferenceHelper. The dialog's button either opens the given link or asks Google Play for update
 * info. The Play callbacks and the error paths report back through notify with false.
 */
package com.mimenia.cinemagraph.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager implements OnSuccessListener<AppUpdateInfo>, OnCompleteListener<AppUpdateInfo>, OnFailureListener {
    private AppUpdateManager appUpdateManager;
    private Activity activity;
    String updateMessage,redirectLink;

    /**
     * Casts the context to SplashActivity, so every caller must pass that activity; any other
     * Activity throws ClassCastException. true goes out when the dialog is shown, and false on the
     * paths that let the app continue.
     */
    static void notify(Context context, boolean shouldShow){
        ((SplashActivity) context).navigateAfterDelay(shouldShow);
    }

    @Override
    public void onComplete(Task<AppUpdateInfo> task) {
        // A completion listener runs after success or failure alike, so this also fires after
        // onSuccess has started an update flow.
        notify(activity,false);
    }

    @Override
    public void onFailure(Exception e) {
        notify(activity,false);
    }

    @Override
    public void onSuccess(AppUpdateInfo appUpdateInfo) {
        // Only UPDATE_AVAILABLE starts a flow. Any other value neither starts one nor calls
        // notify, so the splash screen is not sent on from here.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            Log.d("UPDATE_APP", "UPDATE_AVAILABLE");
            startUpdateFlow(appUpdateInfo, AppUpdateType.IMMEDIATE);
        }
    }

    public void showUpdateDialog(Activity activity, String message, String link) {
            // Skipped when the activity is already finishing, and then notify is not called from
            // here.
            if(!activity.isFinishing()){
                Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
                dialog.setContentView(R.layout.updateapp_dialog);
                // Not cancelable, so back presses leave it open and only the update button closes
                // it.
                dialog.setCancelable(false);

                TextView txtDescription = dialog.findViewById(R.id.txtDescription);
                txtDescription.setText(message);
                applyPressAnimation(activity, dialog.findViewById(R.id.btnupdate));
                notify(activity,true);
                dialog.findViewById(R.id.btnupdate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Tests the stored redirectLink field: if it contains the package name,
                        // the update goes through Play's in-app flow; otherwise the link argument
                        // opens in a viewer.
                        if (redirectLink.contains(activity.getPackageName())){
                            requestUpdateInfo();
                        }else {
                            Uri uri = Uri.parse(link);
                            if (!link.startsWith("http://") && !link.startsWith("https://")) {
                                uri = Uri.parse("http://" + link);
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(intent);
                        }
                    }
                });
                dialog.show();
        }
    }

    /**
     * Launches the Play update flow on a new thread with 102 as the request code returned to the
     * activity's result handler. appUpdateManager must already be set by requestUpdateInfo. A
     * SendIntentException is only printed.
     */
    private void startUpdateFlow(final AppUpdateInfo appUpdateInfo, final int updateType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            updateType,
                            activity, 102
                    );
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Creates a fresh AppUpdateManager on each call and stores it in the field that
     * startUpdateFlow reads.
     */
    public void requestUpdateInfo() {
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        appUpdateManager.getAppUpdateInfo();
        // This object implements all three listener interfaces. onSuccess may start a flow, while
        // onFailure and onComplete send the splash screen on with false.
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(this);
        appUpdateManager.getAppUpdateInfo().addOnFailureListener(this);
        appUpdateManager.getAppUpdateInfo().addOnCompleteListener(this);
    }

    public static void applyPressAnimation(Context context, View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Animation animScale = AnimationUtils.loadAnimation(context, R.anim.press);
                v.startAnimation(animScale);
                // Returning false leaves the touch unconsumed, so the click listener still
                // receives it. The animation is loaded and started on every touch event, moves
                // included.
                return false;
            }
        });
    }



    public void checkAppVersion(Activity activity) {
        this.activity = activity;
        try {
            // A missing record falls back to an empty string, which JSONObject rejects, so the
            // catch block sends the app on; a missing key fails the same way.
            String data = PreferenceHelper.getString("updateAppData", "");
            JSONObject jsonObject = new JSONObject(data);
            int version = jsonObject.getInt("version");
            updateMessage = jsonObject.getString("update_message");
            redirectLink = jsonObject.getString("redirect_link");
                // compare the remote version with this build's version code
                if (16 < version) {
                    // Posting to the UI thread lets the dialog be built even if checkAppVersion
                    // runs on another thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUpdateDialog(activity, updateMessage, redirectLink);
                        }
                    });
                }else {
                    notify(activity,false);
                }
        } catch (JSONException e) {
            e.printStackTrace();
            notify(activity,false);
        }
    }
}
