/*
 * Runs the editing screen: it gets a project, builds a smaller working copy of its image, and
 * turns touches on that copy into arrows, single points, sequences, area selections and mask
 * strokes. A touch goes through the inverse of fitMatrix followed by zoomMatrix, so every tool
 * works in working-image pixels. New points are handed to the project's store and also added to
 * the shared PointManager list, which redraw paints from. Per-gesture state lives in ToolState and
 * is reset on each down and up. BrushToolController holds the tool mode and the mask, and reports
 * changes back through the listener methods at the end of the class.
 */
package com.mimenia.cinemagraph.pro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.mimenia.cinemagraph.pro.activity.CropActivity;
import com.mimenia.cinemagraph.pro.brush.BrushToolController;
import com.mimenia.cinemagraph.pro.brush.ImageUtils;
import com.mimenia.cinemagraph.pro.brush.PointManager;
import com.mimenia.cinemagraph.pro.brush.ToolState;
import com.mimenia.cinemagraph.pro.db.ProjectStore;
import com.mimenia.cinemagraph.pro.model.PointMarker;
import com.mimenia.cinemagraph.pro.model.Project;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor. A new project (projectId -1, after CropActivity) is made from the cropped image at
 * "newuri"; any other projectId is loaded from the store. The editor works on the image scaled by
 * 1 / project scale, so that its longer side is 800 pixels; the project keeps points and mask in
 * the image's own pixels.
 */
public class PictureEditActivity extends AppCompatActivity implements BrushToolController.BrushToolListener {
    /**
     * Name of the export file: the image's description, "_", the project id.
     */
    public static String projectKey;
    /**
     * Shared statically; every onCreate replaces them with the views of the screen being created.
     */
    public static View menuDim;
    public static View menuOverlay;
    public static boolean guidePending = true;
    public static boolean guideEnabled = true;

    private ProjectStore store;
    private Project project;
    private BrushToolController controller;
    private ImageView imageView;
    private ImageView previewImage;
    /**
     * The project image scaled by 1 / scale; touches, points, mask and the drawn result all use
     * its pixels.
     */
    private Bitmap workImage;
    /**
     * Maps the working image onto the view, centred; it is recomputed on every layout change.
     */
    private final Matrix fitMatrix = new Matrix();
    /**
     * Pinch zoom and pan in view pixels, applied after fitMatrix and kept across layout changes.
     */
    private final Matrix zoomMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * Preview arrow of a drag in mode 1, drawn fainter than laid arrows; it is cleared on up.
     */
    private PointMarker dragArrow;
    /**
     * View coordinates of the previous event, used as the base of each pan step.
     */
    private float lastTouchX;
    private float lastTouchY;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_picture_edit);
        menuDim = findViewById(R.id.menu_dim);
        menuOverlay = findViewById(R.id.menu_overlay);
        imageView = findViewById(R.id.edit_image);
        previewImage = findViewById(R.id.detailsTop);
        store = ProjectStore.getInstance(this);

        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
        // An id of -1 together with CropActivity.forceReload means a fresh crop is waiting at
        // "newuri"; any other combination loads by id.
        long projectId = prefs.getLong("projectId", -1);
        if (projectId == -1 && CropActivity.forceReload) {
            createProject(prefs.getString("newuri", null));
            if (project != null) {
                // commit writes synchronously, so the new id is stored at once and a later
                // onCreate loads this project instead of building another one.
                prefs.edit().putLong("projectId", project.getProjectId()).commit();
            }
        } else {
            loadProject(projectId);
        }
        // Cleared on both paths, so only the first onCreate after a crop can create a project.
        CropActivity.forceReload = false;
        // A null uri, an undecodable file, a failed save or an unknown id all leave no project or
        // image, and the screen closes before any view state is set up.
        if (project == null || project.getImage() == null) {
            finish();
            return;
        }
        projectKey = project.getDescription() + "_" + project.getProjectId();

        float scale = project.getScale();
        // Example: a 1600x1200 image with scale 2 gives an 800x600 working image; max(1, ...)
        // keeps a side from rounding down to 0.
        workImage = Bitmap.createScaledBitmap(project.getImage(),
                Math.max(1, Math.round(project.getImageWidth() / scale)),
                Math.max(1, Math.round(project.getImageHeight() / scale)), true);
        PointManager.setImageSize(workImage.getWidth(), workImage.getHeight());
        // The shared list can still hold an earlier project's points, so it is emptied before this
        // project's points, scaled into working pixels, are added.
        PointManager.getInstance().getPoints().clear();
        for (PointMarker point : project.getPoints()) {
            PointManager.getInstance().getPoints().add(point.scale(1 / scale));
        }

        controller = BrushToolController.getInstance(this);
        controller.setListener(this);
        // The stored mask is at full image size; it is scaled to the working size so mask touches
        // line up with it.
        if (project.getMask() != null) {
            controller.setMask(Bitmap.createScaledBitmap(project.getMask(), workImage.getWidth(), workImage.getHeight(), true));
        }
        controller.setDuration(project.getTime());

        findViewById(R.id.btn_velocity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controller.isEditingVelocity()) {
                    controller.exitTool();
                } else {
                    controller.startVelocityEdit();
                }
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SaveActivity reads the project from this static field, so it is set before the
                // activity is started.
                SaveActivity.currentProject = project;
                startActivity(new Intent(PictureEditActivity.this, SaveActivity.class));
            }
        });
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Once set, move and up events skip every tool until the next down resets the
                // flag.
                ToolState.pinching = true;
                // Scaling about the focus point keeps the spot between the fingers fixed on
                // screen.
                zoomMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                onImageTouch(event);
                // Every event is consumed so the view keeps getting the whole gesture.
                return true;
            }
        });
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The fit follows the view's current size, while the user's zoom and pan are left
                // as they were.
                fitMatrix.setRectToRect(new RectF(0, 0, workImage.getWidth(), workImage.getHeight()),
                        new RectF(0, 0, right - left, bottom - top), Matrix.ScaleToFit.CENTER);
                redraw();
            }
        });
        redraw();
    }

    private void createProject(String newUri) {
        if (newUri == null) {
            return;
        }
        // The uri's path is read as a local file; a decode failure returns with project still
        // null.
        Bitmap bitmap = BitmapFactory.decodeFile(Uri.parse(newUri).getPath());
        if (bitmap == null) {
            return;
        }
        String description = "IMG" + System.currentTimeMillis();
        try {
            // A save error drops the project, which makes onCreate finish.
            Uri uri = ImageUtils.saveImage(this, bitmap, description);
            project = new Project(description, bitmap, uri);
            project.insertProject(store);
        } catch (IOException e) {
            e.printStackTrace();
            project = null;
        }
    }

    private void loadProject(long projectId) {
        // Linear scan of every stored project; with duplicate ids the last match wins.
        for (Project stored : store.getProjects()) {
            if (stored.getProjectId() == projectId) {
                project = stored;
            }
        }
        if (project != null) {
            // The image, points and stored fields are filled in this order before onCreate reads
            // them.
            project.restoreImage(this, store);
            project.loadPoints(store);
            project.loadProject(store);
        }
    }

    /**
     * Editor image pixels to view pixels: the fit to the view, then the user's zoom and pan.
     */
    private Matrix viewMatrix() {
        Matrix matrix = new Matrix(fitMatrix);
        // post-concatenation applies zoom and pan after the fit, so both are in view pixels.
        matrix.postConcat(zoomMatrix);
        return matrix;
    }

    /**
     * View pixels per editor image pixel.
     */
    private float currentZoom() {
        // Average scale of the combined matrix. Example: a fit of 0.5 and a pinch of 3 give 1.5;
        // it is passed to the brush, selection and drawing calls.
        return viewMatrix().mapRadius(1f);
    }

    private PointMarker toImage(float x, float y) {
        Matrix inverse = new Matrix();
        // If the matrix can't be inverted, the inverse stays the identity and the view coordinates
        // are used unchanged.
        viewMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new PointMarker(point[0], point[1], true);
    }

    private void onImageTouch(MotionEvent event) {
        // The detector sees every event first, so onScale can set the pinching flag before the
        // switch below checks it.
        scaleDetector.onTouchEvent(event);
        PointMarker at = toImage(event.getX(), event.getY());
        int mode = controller.getMode();
        // Zoom is read before this event moves the matrix.
        float zoom = currentZoom();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch hides any brush preview and drops the previous gesture's state.
                showPreview(null);
                ToolState.init();
                ToolState.dragStart = at;
                ToolState.lastSequencePoint = at;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // Mask tools paint on down as well as on move, so a plain tap leaves a dab.
                if (mode == 3) {
                    controller.paintMask(at.getStartX(), at.getStartY(), zoom);
                } else if (mode == 6) {
                    controller.eraseMask(at.getStartX(), at.getStartY(), zoom);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves during a pinch, or without a down that set dragStart, do nothing.
                if (ToolState.pinching || ToolState.dragStart == null) {
                    break;
                }
                PointMarker start = ToolState.dragStart;
                if (mode == 1) {
                    dragArrow = new PointMarker(start.getStartX(), start.getStartY(), at.getStartX(), at.getStartY());
                } else if (mode == 5) {
                    laySequence(at);
                } else if (mode == 4) {
                    // 1 / zoom converts view pixels into working pixels for the selection.
                    controller.selectArea(start, at, 1 / zoom);
                } else if (mode == 3) {
                    controller.paintMask(at.getStartX(), at.getStartY(), zoom);
                } else if (mode == 6) {
                    controller.eraseMask(at.getStartX(), at.getStartY(), zoom);
                } else if (mode == 7) {
                    // Pans by the view-pixel step since the previous event, not since the down.
                    zoomMatrix.postTranslate(event.getX() - lastTouchX, event.getY() - lastTouchY);
                }
                // Updated after every handled move, so the next pan step starts from here.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A gesture that ever pinched ends without a tool action.
                if (!ToolState.pinching && ToolState.dragStart != null) {
                    onDragEnd(mode, ToolState.dragStart, at, zoom);
                }
                dragArrow = null;
                // Clears dragStart, so moves arriving before the next down are ignored.
                ToolState.init();
                break;
            default:
                break;
        }
        // Redrawn after every event, including pinch steps that only change the matrix.
        redraw();
    }

    private void onDragEnd(int mode, PointMarker start, PointMarker end, float zoom) {
        // Only an arrow at least 1 working pixel long is kept, so a tap in mode 1 adds nothing.
        if (mode == 1 && start.distanceTo(end) >= 1) {
            addPoint(new PointMarker(start.getStartX(), start.getStartY(), end.getStartX(), end.getStartY()));
        } else if (mode == 2) {
            // Mode 2 adds a single point where the finger lifted.
            addPoint(new PointMarker(end.getStartX(), end.getStartY(), true));
        } else if (mode == 4) {
            // The final rectangle is applied once more; the delete button then shows only if some
            // point ended up grayed, the same test onDeleteSelected uses.
            controller.selectArea(start, end, 1 / zoom);
            controller.setHasSelection(false);
            boolean anySelected = false;
            for (PointMarker point : PointManager.getInstance().getPoints()) {
                anySelected |= point.isGrayed();
            }
            controller.setDeleteButtonVisible(anySelected);
        } else if (mode == 3 || mode == 6) {
            // The mask is scaled back to full image size and saved once per stroke rather than on
            // every move.
            Bitmap mask = BrushToolController.getMask();
            project.setMask(mask == null ? null
                    : Bitmap.createScaledBitmap(mask, project.getImageWidth(), project.getImageHeight(), true));
            project.updateProject(store);
        }
    }

    /**
     * Lays arrows of the sequence length from the last laid point towards the finger.
     */
    private void laySequence(PointMarker at) {
        float length = controller.getSequenceLength();
        PointMarker last = ToolState.lastSequencePoint;
        double distance = last.distanceTo(at);
        // Example: length 20, last point (0,0), finger (50,0): arrows (0,0)-(20,0) and
        // (20,0)-(40,0) are laid, 10 pixels remain, and (40,0) becomes the start for the next
        // move.
        while (distance >= length) {
            float x = (float) (last.getStartX() + (at.getStartX() - last.getStartX()) * length / distance);
            float y = (float) (last.getStartY() + (at.getStartY() - last.getStartY()) * length / distance);
            addPoint(new PointMarker(last.getStartX(), last.getStartY(), x, y));
            last = new PointMarker(x, y, true);
            distance = last.distanceTo(at);
        }
        ToolState.lastSequencePoint = last;
    }

    private void addPoint(PointMarker point) {
        // The store gets the point first, then the shared list that redraw paints from.
        project.insertPoint(store, point);
        PointManager.getInstance().getPoints().add(point);
    }

    private void redraw() {
        // Each frame is drawn on a fresh mutable copy, so workImage never receives the markers.
        Bitmap result = workImage.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        float zoom = currentZoom();
        for (PointMarker point : PointManager.getInstance().getPoints()) {
            // Static points get only a marker; moving points also get an arrow.
            if (!point.isStatic()) {
                point.drawArrow(canvas, 255, zoom);
            }
            point.drawMarker(canvas, 255, zoom);
        }
        if (dragArrow != null) {
            dragArrow.drawArrow(canvas, 160, zoom);
        }
        controller.drawOverlay(result, zoom);
        imageView.setImageBitmap(result);
        imageView.setImageMatrix(viewMatrix());
    }

    /**
     * A null bitmap hides the preview; otherwise it is shown.
     */
    private void showPreview(Bitmap preview) {
        previewImage.setImageBitmap(preview);
        previewImage.setVisibility(preview == null ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Only the mask and erase modes show the brush cursor; every other mode hides it.
     */
    @Override
    public void onMotionMode() {
        controller.setShowCursor(false);
    }

    @Override
    public void onStabilizeMode() {
        controller.setShowCursor(false);
    }

    @Override
    public void onSelectMode() {
        controller.setShowCursor(false);
    }

    @Override
    public void onMaskMode() {
        controller.setShowCursor(true);
    }

    @Override
    public void onEraseMaskMode() {
        controller.setShowCursor(true);
    }

    @Override
    public void onSequenceMode() {
        controller.setShowCursor(false);
    }

    @Override
    public void onZoomMode() {
        controller.setShowCursor(false);
    }

    @Override
    public void onBrushChanged(int size, Bitmap cursor) {
        showPreview(cursor);
    }

    @Override
    public void onVelocityEdit() {
        showPreview(null);
    }

    @Override
    public void onToolExit() {
        showPreview(null);
        redraw();
    }

    @Override
    public void onDeleteSelected() {
        // Grayed points are collected first, then removed from both the store and the shared list,
        // so the two stay in step.
        List<PointMarker> selected = new ArrayList<>();
        for (PointMarker point : PointManager.getInstance().getPoints()) {
            if (point.isGrayed()) {
                selected.add(point);
            }
        }
        project.deletePoints(store, selected);
        PointManager.getInstance().getPoints().removeAll(selected);
        redraw();
    }

    /**
     * Left empty: the project is saved only when onDurationChanged reports the final value.
     */
    @Override
    public void onDurationChanging(int duration) {
    }

    @Override
    public void onDurationChanged(int duration) {
        project.setTime(duration);
        project.updateProject(store);
    }

    @Override
    public void onSequenceLengthChanged(int size, Bitmap brush) {
        showPreview(brush);
    }

    /**
     * Told when every requested permission is held.
     */
    public interface PermissionCallback {
        void onGranted();
    }
}
