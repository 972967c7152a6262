/*
 * Renders a looping animation from a project's image, mask and motion points on a background
 * thread, and writes it as a GIF or as an MP4 depending on the static SaveActivity.gifFormat flag.
 * onPreExecute derives the frame count from durationMs, so setDurationMs and setSize must be
 * called before execute. doInBackground builds a mesh from the part of the image the mask leaves
 * uncovered. For each frame it cross-fades two renders taken half a loop apart, then lays the
 * frozen masked part and the watermark bars on top, crops the result and feeds it to the encoder.
 * At the end it registers the file in the media store, and progress goes both to the static
 * ProgressActivity bar and to an optional ProgressListener.
 */
package com.mimenia.cinemagraph.pro.brush;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.mimenia.cinemagraph.pro.ProgressActivity;
import com.mimenia.cinemagraph.pro.R;
import com.mimenia.cinemagraph.pro.SaveActivity;
import com.mimenia.cinemagraph.pro.compose.Mesh;
import com.mimenia.cinemagraph.pro.model.PointMarker;
import com.mimenia.cinemagraph.pro.model.Project;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Execute arguments are, in order, the output path, the title, the top watermark bitmap and the
 * bottom bar bitmap; the result value is always null.
 */
public class GifExportTask extends AsyncTask<Object, Integer, Object> {

    /**
     * Static, so a value set through setShowTopBar applies to every task in the process; the
     * bottom bar is drawn only when this flag is also true.
     */
    public static boolean showTopBar = true;
    /**
     * Static like showTopBar; setShowBottomBar writes it for all tasks at once.
     */
    public static boolean showBottomBar = true;

    private GifEncoder encoder;
    private VideoEncoder videoEncoder;
    private File outputFile;
    private int frameCount;
    private String title;
    private String outputPath;
    private Project project;
    private Activity activity;
    private ProgressListener listener;
    /**
     * Holds the whole encoded GIF in memory until encoding finishes, then is written to outputFile
     * in a single call.
     */
    private ByteArrayOutputStream gifBuffer;

    /**
     * Loop length in milliseconds; at 20 frames per second the default 2000 gives 40 frames.
     */
    private int durationMs = 2000;
    /**
     * Target length of the longer output side in pixels; the image is only downscaled when this is
     * smaller than the crop's longer side.
     */
    private int size;
    /**
     * True from onPreExecute until onPostExecute or onCancelled runs.
     */
    private boolean running = false;

    /**
     * Called from onCancelled; it sets the shared bar to 100 when one exists.
     */
    public void completeProgress() {
        if (ProgressActivity.progressBar != null) {

            ProgressActivity.progressBar.setProgress(100);
        }

    }


    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public GifExportTask(Activity activity, Project project) {
        this.activity = activity;
        this.project = project;
        // Defaults to the longer image side, e.g. 3000 for a 3000x2000 image; since a crop cannot
        // exceed the image, no downscaling happens unless setSize lowers this.
        size = project.getImageWidth() > project.getImageHeight() ?
                project.getImageWidth() : project.getImageHeight();
    }

    public void setShowTopBar(boolean showTopBar) {
        // Writes the static field, so the change affects every instance and not just this one.
        GifExportTask.showTopBar = showTopBar;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object... args) {
        // args[0] and args[1] must be Strings; args[2] and args[3] are read only when that many
        // arguments are passed.
        outputPath = (String)args[0];
        title = (String)args[1];

        Bitmap watermark = null;
        Bitmap watermarkBottomBar = null;
        if (args.length > 2) {
            watermark = (Bitmap)args[2];
        }
        if (args.length > 3) {
            watermarkBottomBar = (Bitmap) args[3];
        }

        outputFile = new File(outputPath);
        // Any earlier file is removed first; the GIF path writes the file only after encoding,
        // while the video encoder receives the File up front.
        if (outputFile.exists()) {
            outputFile.delete();
        }

        Bitmap.Config outputConfig = Bitmap.Config.ARGB_8888;

        try {

            // Must match the 20 used in onPreExecute to compute frameCount; frame i is sampled at
            // i * 50 ms.
            int fps = 20;
            int animLength = durationMs;
            Rect crop = project.getCrop();

            float scaleFactor = 1;
            // Find Crop Bounds (rounded up to even dimensions)
            int w = crop.width() > crop.height() ? size
                    : Math.round(size * ((float)crop.width() / crop.height()));
            // The longer crop side becomes size and the shorter keeps the crop's aspect ratio,
            // while a square crop sets both to size.
            if (w % 2 != 0) w++;
            int h = crop.width() < crop.height() ? size
                    : Math.round(size * ((float)crop.height() / crop.width()));
            // Odd results are bumped up: a 1000x333 crop at size 1000 gives w = 1000 and h = 333,
            // which becomes 334.
            if (h % 2 != 0) h++;
            if (
                    SaveActivity.gifFormat
            ) {
                encoder = new GifEncoder();
                // Every second frame is added below, so each stays for two frame periods.
                encoder.setFrameRate(fps / 2);
                gifBuffer = new ByteArrayOutputStream();
                encoder.start(gifBuffer);
            } else {

                // The video encoder is built from the even-rounded w and h, the frame rate and the
                // full loop length.
                videoEncoder = new VideoEncoder(outputFile, w, h, fps, animLength);

            }
            Bitmap resizedBottomBar = null;
            Paint logoPaint = null;
            Paint cpPpaint = null;
            float wms = 0;
            //top
            float wm = (float) watermark.getHeight() / watermark.getWidth();
            // The watermark width is 15% of the longer output side, with a minimum of 200 px: a
            // 1200-px output gives 180, which is raised to 200.
            wms = (w > h ? w : h) * 0.15f;
            if (wms < 200) wms = 200;
            Bitmap resizedWatermark = Bitmap.createScaledBitmap(
                    watermark, Math.round(wms), Math.round(wms * wm), true);
            Paint wLogoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            wLogoPaint.setFilterBitmap(true);
            Paint bgPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            bgPaint.setFilterBitmap(true);
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(0xFFFFFFFF);
            if(showBottomBar){
                float wmsBottom = (w > h ? w : h) * 0.15f;
                // Bases under 120 are set to 90, so a 700-px output gives 105 and then 90; the bar
                // keeps its own source width, and only its height, base times wm, is scaled.
                if (wmsBottom < 120) wmsBottom = 90;
                //bottom
                resizedBottomBar = Bitmap.createScaledBitmap(
                        watermarkBottomBar, Math.round(watermarkBottomBar.getWidth()),
                        Math.round(wmsBottom * wm), true);

                logoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                logoPaint.setFilterBitmap(true);
                cpPpaint = new Paint(Paint.FILTER_BITMAP_FLAG);
                cpPpaint.setFilterBitmap(true);
                cpPpaint.setStyle(Paint.Style.FILL);
                cpPpaint.setColor(0xFFFFFFFF);

            }

            // Get Image and Mask Bitmaps
            if (crop.width() > crop.height() && size < crop.width()) {
                // A 2000x1000 crop at size 1000 gives 0.5; a square crop matches neither branch
                // and keeps scale 1.
                scaleFactor = (float)size / crop.width();
            } else if (crop.height() > crop.width() && size < crop.height()) {
                scaleFactor = (float)size / crop.height();
            }
            // The image, the mask and the point markers are all scaled by the same factor so their
            // coordinates stay aligned.
            Bitmap image = Bitmap.createScaledBitmap(project.getImage(),
                    (int)(project.getImageWidth() * scaleFactor),
                    (int)(project.getImageHeight() * scaleFactor), true);
            Bitmap mask = null;
            if (project.getMask() != null) {
                mask = Bitmap.createScaledBitmap(project.getMask(),
                        Math.round(project.getMask().getWidth() * scaleFactor),
                        Math.round(project.getMask().getHeight() * scaleFactor), true);
            }

            // DST_OUT removes the image wherever the mask is opaque, so the mesh animates only the
            // uncovered part; with no mask the whole image is animated.
            Bitmap maskedImage = ImageUtils.applyEraseMask(image, mask, outputConfig);
            //noinspection ConstantConditions
            Mesh mesh = new Mesh(maskedImage);

            for (PointMarker point: project.getPoints()) {
                // Each marker is scaled so it addresses pixels of the downscaled image.
                mesh.addPoint(point.scale(scaleFactor));
            }

            // Draw the masked image on top of the mesh render
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // Only the masked-in part of the image, frozen over every animated frame. With a null
            // mask, applyMask adds nothing and the layer stays transparent.
            Bitmap drawingLayer = Bitmap.createBitmap(
                    image.getWidth(), image.getHeight(), outputConfig);
            Canvas strokeCanvas = new Canvas(drawingLayer);
            strokeCanvas.drawBitmap(ImageUtils.applyMask(image, mask, outputConfig), 0, 0, paint);

            paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            Bitmap resultingImage = Bitmap.createBitmap((int) (project.getImageWidth() * scaleFactor),
                    (int) (project.getImageHeight() * scaleFactor), outputConfig);
            // One canvas is reused for every frame without clearing: the base image is drawn once
            // here, and each later frame paints over what the previous frame left behind.
            Canvas canvas = new Canvas(resultingImage);
            canvas.drawBitmap(image, 0, 0, paint);

            if(!SaveActivity.gifFormat) {
                // Video path: every index from 0 to frameCount - 1 is rendered and encoded.
                for (int i = 0; i < frameCount; i++) {
                    // calculate alpha to fade betwen 2 frames
                    Bitmap frame1 = FrameRenderer.getInstance()
                            .renderFrame(mesh, durationMs, fps, (float) (i * 1000f / fps), Bitmap.Config.ARGB_8888);
                    // The second render is half a loop later, wrapped around the duration: with
                    // 2000 ms, frame 30 at 1500 ms is paired with (1500 + 1000) % 2000 = 500 ms.
                    Bitmap frame2 = FrameRenderer.getInstance().renderFrame(mesh, durationMs, fps,
                            (float) ((i * 1000f / fps + durationMs / 2f) % durationMs), Bitmap.Config.ARGB_8888);

                    float time1 = i * 1000f / fps;
                    float time2 = (float) ((i * 1000f / fps + durationMs / 2f) % durationMs);

                    // Each render is drawn with its own alpha from FrameRenderer for its own time,
                    // the earlier one first.
                    paint.setAlpha(FrameRenderer.getInstance().getAlpha(durationMs, time1));
                    canvas.drawBitmap(frame1, 0, 0, paint);
                    paint.setAlpha(FrameRenderer.getInstance().getAlpha(durationMs, time2));
                    canvas.drawBitmap(frame2, 0, 0, paint);

                    // The frozen masked-in part is drawn over the animation, so those pixels do
                    // not move.
                    canvas.drawBitmap(drawingLayer, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

                    // WATERMARK
                    if (showTopBar) {
                        if(showBottomBar){
                            // With the bottom bar both images sit at y = 10, and the bar's x
                            // offset is the watermark's width plus 5.
                            canvas.drawBitmap(resizedWatermark, 0, 10, new Paint(Paint.FILTER_BITMAP_FLAG));
                            canvas.drawBitmap(resizedBottomBar, resizedWatermark.getWidth() + 5, 10,
                                    new Paint(Paint.FILTER_BITMAP_FLAG));
                        }else {
                            canvas.drawBitmap(resizedWatermark, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

                        }

                    }
                    // The shared canvas bitmap is copied because the next iteration draws over it
                    // again.
                    Bitmap cropedFrame = resultingImage.copy(outputConfig, true);

                    if (crop != null) {
                        // The crop rectangle is scaled with the image; for example, a crop left of
                        // 400 at scale 0.5 starts at x = 200.
                        cropedFrame = Bitmap.createBitmap(cropedFrame,
                                (int) (crop.left * scaleFactor), (int) (crop.top * scaleFactor),
                                (int) (crop.width() * scaleFactor), (int) (crop.height() * scaleFactor));
                    }

                    if (
                            SaveActivity.gifFormat

                    ) {
                        encoder.addFrame(cropedFrame);
                        // Reaches onProgressUpdate on the UI thread with the frame index and the
                        // total.
                        publishProgress(i, frameCount);
                    } else {

                        videoEncoder.addFrame(cropedFrame);
                        publishProgress(i, frameCount);
                    }
                }
            } else {

                // GIF path: only even indices are rendered, so 40 frames give 20 GIF frames at 10
                // fps, which still lasts 2 s.
                for (int i = 0; i < frameCount; i += 2) {
                    // calculate alpha to fade between 2 frames
                    Bitmap frame1 = FrameRenderer.getInstance()
                            .renderFrame(mesh, durationMs, fps, (float) (i * 1000f / fps), Bitmap.Config.ARGB_8888);
                    Bitmap frame2 = FrameRenderer.getInstance().renderFrame(mesh, durationMs, fps,
                            (float) ((i * 1000f / fps + durationMs / 2f) % durationMs), Bitmap.Config.ARGB_8888);

                    float time1 = i * 1000f / fps;
                    float time2 = (float) ((i * 1000f / fps + durationMs / 2f) % durationMs);

                    paint.setAlpha(FrameRenderer.getInstance().getAlpha(durationMs, time1));
                    canvas.drawBitmap(frame1, 0, 0, paint);
                    paint.setAlpha(FrameRenderer.getInstance().getAlpha(durationMs, time2));
                    canvas.drawBitmap(frame2, 0, 0, paint);

                    canvas.drawBitmap(drawingLayer, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

                    // WATERMARK
                    if (showTopBar) {
                        if(showBottomBar){
                            canvas.drawBitmap(resizedWatermark, 0, 10, new Paint(Paint.FILTER_BITMAP_FLAG));
                            canvas.drawBitmap(resizedBottomBar, resizedWatermark.getWidth() + 5, 10,
                                    new Paint(Paint.FILTER_BITMAP_FLAG));
                        }else {
                            canvas.drawBitmap(resizedWatermark, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

                        }

                    }
                    Bitmap cropedFrame = resultingImage.copy(outputConfig, true);

                    if (crop != null) {
                        cropedFrame = Bitmap.createBitmap(cropedFrame,
                                (int) (crop.left * scaleFactor), (int) (crop.top * scaleFactor),
                                (int) (crop.width() * scaleFactor), (int) (crop.height() * scaleFactor));

                        ByteArrayOutputStream pngBuffer = new ByteArrayOutputStream();
                        cropedFrame.compress(Bitmap.CompressFormat.JPEG, 100, pngBuffer);
                    }

                    if (
                            SaveActivity.gifFormat

                    ) {
                        encoder.addFrame(cropedFrame);
                        publishProgress(i, frameCount);
                    } else {

                        videoEncoder.addFrame(cropedFrame);
                        publishProgress(i, frameCount);
                    }
                }

                // Write our temporary gif saved in ByteArrayOutputStream to a file
                encoder.finish();
                try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                    fos.write(gifBuffer.toByteArray());

                } catch (Exception e) {
                    e.printStackTrace();
                    // Reported below as an error, so nothing is registered or shown as saved.
                    throw e;
                }
            }


            if(!SaveActivity.gifFormat) {
                // Only the video encoder is finished here, because the GIF encoder was already
                // finished inside its own branch.
                videoEncoder.finish();
            }

            // A GIF is registered in the Images table and an MP4 in the Video table, since the
            // media store refuses a MIME type outside its table's kind.
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Video.Media.TITLE, title);
            if (
                    SaveActivity.gifFormat

            ) {
                values.put(MediaStore.Video.Media.MIME_TYPE, "image/gif");
            } else {

                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            }
            // DATA holds the absolute file path; the TITLE, MIME_TYPE and DATA keys come from
            // Video.Media but name the shared media columns that the Images table also accepts.
            values.put(MediaStore.Video.Media.DATA, outputFile.getAbsolutePath());
            activity.getContentResolver().insert(SaveActivity.gifFormat ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        catch (OutOfMemoryError e) {
            e.printStackTrace();

            if (listener != null) {
                listener.onError(activity.getString(R.string.error_outOfMemory));
            }

            // Cancelling from inside doInBackground makes AsyncTask call onCancelled instead of
            // onPostExecute, so onSaved is not reported after an error.
            cancel(true);
        }
        catch (Exception ex) {
            // Any other failure forwards its message, which may be null, to the listener.
            if (listener != null) {
                listener.onError(ex.getMessage());
            }

            cancel(true);
        }

        return null;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onProgressUpdate(Integer ... values) {
        super.onProgressUpdate(values);
        if(ProgressActivity.progressBar != null) {
            Log.e("huhuh", "onProgressUpdate: "+ ProgressActivity.percentageText);
            ProgressActivity.progressBar.setProgress((float) Math.round(((float) (values[0] + 1) / frameCount * 100)));
            Log.e("jijijij", "onProgressUpdate: "+ (float) Math.round(((float) (values[0] + 1) / frameCount)) * 100);
            ProgressActivity.percentageText.setText(Math.round((float) (values[0] + 1) / frameCount *100) +"%");
        }

        if (listener != null) {
            // The listener receives a 1-based count; in GIF exports these are the odd numbers 1,
            // 3, … 39.
            listener.onFrame(values[0] + 1);
            Log.i("INFO","saving FRAME " + (values[0]+1)+" FROM "+values[1]);
        }
    }

    /**
     * Must be called before execute, because onPreExecute reads this value to compute frameCount.
     */
    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    /**
     * Must be set before execute, because doInBackground reads it for the output dimensions and
     * scale.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public void setShowBottomBar(boolean showBottomBar) {
        GifExportTask.showBottomBar = showBottomBar;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        running = false;
        completeProgress();
        System.out.println("cancel------");
    }

    /**
     * Resets the shared bar to 0 before any frame is published.
     */
    public void prepareProgressBar() {
        if (ProgressActivity.progressBar != null){

            ProgressActivity.progressBar.setProgress(0);

            ProgressActivity.progressBar.getVisibility();
        }
    }

    @Override
    protected void onPostExecute(Object ignored) {
        super.onPostExecute(ignored);
        if (activity != null && !activity.isDestroyed()) {
            if (ProgressActivity.progressBar != null) {

                ProgressActivity.progressBar.setProgressMax(100);
            }
        }
        // Clears the static bar reference, so later progress calls from any task skip the UI.
        ProgressActivity.progressBar = null;
        running = false;

        if (listener != null) {
            listener.onSaved(outputFile);
        }

        cancel(true);
    }

    public interface ProgressListener {

        void onSaved(File file);
        void onStart(int totalCount);
        void onFrame(int current);
        void onError(String error);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The loop yields 20 frames per second, e.g. 1500 ms gives 30; this must agree with fps in
        // doInBackground.
        frameCount = Math.round(durationMs * 20f / 1000f);

        if (listener != null) {
            listener.onStart(frameCount);
        }
        prepareProgressBar();
        running = true;
    }
}
