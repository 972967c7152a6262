/*
 * Lets the user pick a crop rectangle on a bitmap. The box is held in bitmap pixels; onDraw
 * rebuilds toView to fit the bitmap into the view and stores its inverse in toBitmap, which touch
 * handling uses to turn finger positions into bitmap pixels. Until the first draw toBitmap is the
 * identity. The setters reset or refit the box and redraw.
 */
package com.mimenia.cinemagraph.pro.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap with a crop box over it. Dragging inside the box moves it, dragging near a
 * corner resizes it, keeping the aspect ratio while it is fixed. The box is kept in bitmap
 * pixels and getCroppedImage returns the bitmap under it.
 */
public class CropImageView extends View {
    /**
     * Corner touch radius in dp, turned into bitmap pixels in cornerAt.
     */
    private static final float TOUCH_SLOP_DP = 24;
    /**
     * Smallest box side, in bitmap pixels, that a resize can make.
     */
    private static final float MIN_SIZE = 16;
    private Bitmap bitmap;
    private final RectF box = new RectF();
    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private boolean fixedAspectRatio;
    private int aspectX = 1;
    private int aspectY = 1;
    /**
     * -1 means the drag moves the box or does nothing.
     */
    private int dragCorner = -1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new bitmap resets the box to the whole image, which fitBox may then shrink.
        box.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        fitBox();
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {
        // Turning the fixed ratio off keeps the current box.
        fixedAspectRatio = fixed;
        fitBox();
        invalidate();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        fitBox();
        invalidate();
    }

    /**
     * With a fixed ratio, the largest box of that ratio centred on the image.
     */
    private void fitBox() {
        if (bitmap == null || !fixedAspectRatio) {
            return;
        }
        // Example on a 1000x1000 image: 4:3 gives 1000x750 with top 125; 3:4 first asks for a
        // height of 1333, too tall, so it becomes 750x1000 with left 125.
        float ratio = (float) aspectX / aspectY;
        float width = bitmap.getWidth();
        float height = width / ratio;
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = height * ratio;
        }
        float left = (bitmap.getWidth() - width) / 2;
        float top = (bitmap.getHeight() - height) / 2;
        box.set(left, top, left + width, top + height);
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        // Example: a box from 10.4 to 110.6 gives left 10 and width round(100.2) = 100.
        int left = Math.max(0, Math.round(box.left));
        int top = Math.max(0, Math.round(box.top));
        int width = Math.min(bitmap.getWidth() - left, Math.max(1, Math.round(box.width())));
        int height = Math.min(bitmap.getHeight() - top, Math.max(1, Math.round(box.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // Recomputed on every draw, so it follows the view's size; touches then use the inverse.
        toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        toView.invert(toBitmap);
        canvas.drawBitmap(bitmap, toView, null);
        RectF shown = new RectF();
        toView.mapRect(shown, box);
        RectF image = new RectF();
        toView.mapRect(image, new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        // Four bands cover the image outside the box: above it, below it, and to its left and
        // right.
        canvas.drawRect(image.left, image.top, image.right, shown.top, shadePaint);
        canvas.drawRect(image.left, shown.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, shown.top, shown.left, shown.bottom, shadePaint);
        canvas.drawRect(shown.right, shown.top, image.right, shown.bottom, shadePaint);
        canvas.drawRect(shown, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        toBitmap.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down chooses a corner to resize, or -1 to move.
                dragCorner = cornerAt(p[0], p[1]);
                lastX = p[0];
                lastY = p[1];
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    resize(p[0], p[1]);
                } else if (box.contains(lastX, lastY)) {
                    float dx = Math.max(-box.left, Math.min(bitmap.getWidth() - box.right, p[0] - lastX));
                    float dy = Math.max(-box.top, Math.min(bitmap.getHeight() - box.bottom, p[1] - lastY));
                    box.offset(dx, dy);
                }
                lastX = p[0];
                lastY = p[1];
                invalidate();
                return true;
            default:
                // Up, cancel and every other action end any corner drag.
                dragCorner = -1;
                return true;
        }
    }

    /**
     * 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, or -1 away from the corners.
     */
    private int cornerAt(float x, float y) {
        // Example: at density 2 the radius is 48 view pixels; on a bitmap shown at half size that
        // is 96 bitmap pixels.
        float slop = toBitmap.mapRadius(TOUCH_SLOP_DP * getResources().getDisplayMetrics().density);
        // Order matches the return codes; on a small box with overlapping corners the first match
        // wins.
        float[][] corners = {{box.left, box.top}, {box.right, box.top}, {box.right, box.bottom}, {box.left, box.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= slop) {
                return i;
            }
        }
        return -1;
    }

    private void resize(float x, float y) {
        // The finger is clamped to the bitmap first.
        x = Math.max(0, Math.min(bitmap.getWidth(), x));
        y = Math.max(0, Math.min(bitmap.getHeight(), y));
        // The corner opposite the dragged one stays fixed.
        float anchorX = dragCorner == 0 || dragCorner == 3 ? box.right : box.left;
        float anchorY = dragCorner == 0 || dragCorner == 1 ? box.bottom : box.top;
        float width = Math.max(MIN_SIZE, Math.abs(x - anchorX));
        float height = Math.max(MIN_SIZE, Math.abs(y - anchorY));
        if (fixedAspectRatio) {
            // Height follows width: at 4:3 a width of 400 gives a height of 300, even when that
            // goes past the bitmap.
            height = width * aspectY / aspectX;
        }
        float left = x < anchorX ? anchorX - width : anchorX;
        float top = y < anchorY ? anchorY - height : anchorY;
        RectF resized = new RectF(left, top, left + width, top + height);
        // A box that would leave the bitmap is rejected whole, so the box keeps its previous size
        // instead of being clipped.
        if (resized.left >= 0 && resized.top >= 0 && resized.right <= bitmap.getWidth()
                && resized.bottom <= bitmap.getHeight()) {
            box.set(resized);
        }
    }
}
