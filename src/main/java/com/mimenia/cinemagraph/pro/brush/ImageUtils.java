/*
 * Static image helpers that composite a mask over a bitmap, write PNGs into public picture
 * folders, locate media folders and read media-store columns. Other helpers run the
 * runtime-permission prompt, wrap drawable and color lookups across API levels, and pick a decode
 * sample size. The two masking methods share Paint objects built once in the static initializer.
 * maskPaint keeps pixels where the mask is opaque and erasePaint removes them, so applyMask and
 * applyEraseMask return complementary parts of the same image.
 */
package com.mimenia.cinemagraph.pro.brush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.mimenia.cinemagraph.pro.PictureEditActivity;
import com.mimenia.cinemagraph.pro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * DST_IN keeps destination pixels only where the mask drawn with this paint has alpha.
     */
    private static final Paint maskPaint;
    /**
     * DST_OUT clears destination pixels in proportion to the alpha of the mask drawn with this
     * paint.
     */
    private static final Paint erasePaint;

    static {

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        erasePaint.setFilterBitmap(true);
    }

    /**
     * Get the screen width in pixels
     */
    public static int getScreenWidth() {
        Resources resources = Resources.getSystem();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Read from the system resources, so the value is the display width independent of any
        // activity context.
        return displayMetrics.widthPixels;
    }

    public static Uri saveImage(Context context, Bitmap bitmap, String fileName) throws IOException {
        File picturesDir = getPicturesDirectory(context, context.getResources().getString(R.string.images_folder));
        // An existing file with the same name is overwritten; getPicturesDirectory creates the
        // folder first.
        File file = new File(picturesDir, fileName + ".png");

        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        String realPath = file.getPath();

        // The Uri is parsed from a plain file path, so it carries no scheme.
        Uri uri = Uri.parse(realPath);
        return uri;
    }

    public static Uri saveCroppedImage(Context context, Bitmap bitmap, String fileName) throws IOException {
        // Works like saveImage, but writes into the cropped-images folder instead.
        File picturesDir = getPicturesDirectory(context, context.getResources().getString(R.string.cropped_images_folder));
        File file = new File(picturesDir, fileName + ".png");

        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        String realPath = file.getPath();

        Uri uri = Uri.parse(realPath);
        return uri;
    }

    @Deprecated
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        final String pixIdCol = MediaStore.Images.Media._ID;
        final String dataCol = MediaStore.Images.Media.DATA;
        String[] projection = { pixIdCol, dataCol };

        final Cursor cursor = context.getContentResolver().query(
                contentUri, projection, null, null, pixIdCol + " DESC");
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(dataCol));
        } finally {
            // Closing in finally releases the cursor even when the column lookup throws.
            cursor.close();
        }
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the compressor ignores the quality argument.
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
        byte[] byteArray = stream.toByteArray();
        return byteArray;
    }

    public static Bitmap bytesToBitmap(byte[] bytes) {
        // decodeByteArray returns null for bytes it cannot decode.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap;
    }

    public static Bitmap applyMask(Bitmap src, Bitmap mask, Bitmap.Config configuration) {

        // Starts fully transparent, so a null mask yields an empty bitmap of src's size.
        Bitmap newBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), configuration);
        Canvas canvas = new Canvas(newBitmap);

        if( mask != null ) {
            canvas.drawBitmap(src, 0, 0, null);
            // The mask is drawn at the origin, so it is expected to be the same size as src; the
            // result keeps src only where the mask is opaque.
            canvas.drawBitmap(mask, 0, 0, maskPaint);
        }

        return newBitmap;
    }

    public static Bitmap applyEraseMask(Bitmap src, Bitmap mask, Bitmap.Config configuration) {
        // Starts as a mutable copy of src; with no mask, that unchanged copy is returned.
        Bitmap newBitmap = src.copy(configuration, true);

        if( src != null && mask != null ) {
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(src, 0, 0, null);
            // Clears src wherever the mask is opaque, which is the opposite of applyMask.
            canvas.drawBitmap(mask, 0, 0, erasePaint);
        }

        return newBitmap;
    }

    public static File getPicturesDirectory(Context context, String albumName) {
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        // The mkdirs result is ignored; an existing folder is fine, and a missing one makes the
        // later FileOutputStream throw.
        path.mkdirs();
        return path;
    }

    public static File getMoviesDirectory(String albumName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), albumName);
        if (!dir.exists()) {
            boolean mkdirs = dir.mkdirs();
            if (!mkdirs) {
                Log.i("INFO", "Directory not created");
            }
        }
        return dir;
    }

    public static File getDcimDirectory(String albumName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), albumName);
        if (!dir.exists()) {
            boolean mkdirs = dir.mkdirs();
            if (!mkdirs) {
                Log.i("INFO", "Directory not created");
            }
        }
        return dir;
    }

    /**
     * Get the orientation of an image specified by the image Uri
     *
     * @param uri Uri of image
     * @return the orientation, or -1 if it can't be read
     */
    public static int getImageOrientation(Uri uri, Context context) {
        String name = MediaStore.Images.Media.ORIENTATION;

        String[] projection = { name };
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        // Also stays -1 when the cursor is null or has no rows.
        int orientation = -1; // default on error

        if (cursor != null) {
            boolean moved = cursor.moveToFirst();

            if (moved) {
                orientation = cursor.getInt(cursor.getColumnIndex(projection[0]));
            }
            cursor.close();
        }

        return orientation;
    }

    public static boolean checkAndRequestPermissions(final Activity activity, final String[] permissions, String dialogTitle, String dialogMessage, final int requestPermission, PictureEditActivity.PermissionCallback onPermissionGranted) {
        boolean permissionGranted = true;
        boolean permissionExplanationNeeded = false;

        // Every permission is checked: any denied one clears permissionGranted, and any one that
        // needs a rationale sets the explanation flag.
        for (String permission : permissions) {

            int result = ContextCompat.checkSelfPermission(activity, permission);
            if (result != PackageManager.PERMISSION_GRANTED) { // not granted
                permissionGranted = false;
            }

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) { // explain
                permissionExplanationNeeded = true;
            }
        }

        if (permissionGranted == true) {
            // all permissions are already granted
            onPermissionGranted.onGranted();
        } else if (permissionExplanationNeeded) {
            // need to explain why permissions are required
            new AlertDialog.Builder(activity)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                // request permissions on alert dismiss
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The outcome arrives in the activity's onRequestPermissionsResult under
                        // requestPermission.
                        ActivityCompat.requestPermissions(activity, permissions, requestPermission);

                    }
                })
                .create()
                .show();

        } else {
            // first time requesting
            ActivityCompat.requestPermissions(activity, permissions, requestPermission);
        }

        // True only when every permission was already granted; false means a dialog or request is
        // pending and the callback was not run.
        return permissionGranted;
    }

    public static void scanExternalStorage(Context context) {
        // Scan the root of the external storage
        MediaScannerConnection.scanFile(context, new String[] {
                Environment.getExternalStorageDirectory().toString() },
                null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    public static void setPressAnimation(final Context context, View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every touch event, including down, move and up; returning false leaves
                // the event to the view's own handling, such as clicks.
                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.press));
                return false;
            }
        });
    }

    public static void tintDrawable(Drawable drawable, int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setTint needs API 21; older versions fall back to a SRC_IN color filter with the
            // same color.
            drawable.setTint(color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static Drawable getDrawableCompat(Context context, int drawableResId) {
        Drawable drawable;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(drawableResId);
        } else {
            drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(context, drawableResId);
        }

        return drawable;
    }

    public static Drawable getTintedDrawable(Context context, int drawableResId, int color) {
        Drawable drawable = getDrawableCompat(context, drawableResId);
        tintDrawable(drawable, color);
        return drawable;
    }

    public static int getColorCompat(Context context, int colorResId) {
        int color;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = context.getColor(colorResId);
        } else {
            color = ResourcesCompat.getColor(context.getResources(), colorResId, null);
        }

        return color;
    }

    /**
     * The options must already hold outWidth and outHeight, for example from a decode with
     * inJustDecodeBounds set.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubles while both halves still reach the request: a 4000x3000 source with a
            // 1000x750 request goes 1, 2, 4 and stops, since 2000/4 = 500 < 1000, and 4 decodes to
            // exactly 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }

        }

        return inSampleSize;
    }

}
