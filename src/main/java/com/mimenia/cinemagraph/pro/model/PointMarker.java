/*
 * Models one point on the image: a start position, an end position that forms a motion arrow, and
 * a static flag that pins the point in place. Markers are drawn on a Canvas with sizes that depend
 * on the scale factor, measured against each other, and passed between components through Parcel.
 * Project stores them in tb_point using createSql, multiplies them by its scale with scale()
 * before each write, and removes them from its list by the equals test here.
 */
package com.mimenia.cinemagraph.pro.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

public class PointMarker implements Parcelable, Cloneable {
    /**
     * Schema for stored markers: xInit/yInit hold the start, xFim/yFim the end, and estatic holds
     * 1 for a static marker or 0 otherwise. Each row belongs to a tb_project row through
     * id_project.
     */
    public static String createSql = "CREATE TABLE tb_point(id INTEGER PRIMARY KEY,"
            + "id_project INTEGER NOT NULL,"
            + "xInit REAL NOT NULL,"
            + "yInit REAL NOT NULL,"
            + "xFim REAL NOT NULL,"
            + "yFim REAL NOT NULL,"
            + "estatic INTEGER NOT NULL, FOREIGN KEY(id_project) REFERENCES tb_project(id))";

    private float startX;
    private float startY;
    private float originX;
    private float originY;
    private float endX;
    private float endY;

    private boolean staticFlag = false;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean grayed = false;
    private long pointId;
    /**
     * Base sizes for drawing. The draw methods divide them by the scale factor but never go below
     * a fixed fraction of them.
     */
    private static float circleSize = 4.8f;
    private static float arrowSize = 3.2f;


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public PointMarker createFromParcel(Parcel in) {
            return new PointMarker(in);
        }

        public PointMarker[] newArray(int size) {
            return new PointMarker[size];
        }
    };


    /**
     * Reads fields in exactly the order writeToParcel writes them. Origin and grayed state are not
     * in the parcel, so an unparcelled marker has origin 0,0 and is not grayed.
     */
    public PointMarker(Parcel in) {
        pointId = in.readLong();
        startX = in.readFloat();
        startY = in.readFloat();
        staticFlag = in.readInt() == 1;
        endX = in.readFloat();
        endY = in.readFloat();
        initPaints();
    }

    public PointMarker(float startX, float startY, boolean staticFlag) {
        this.startX = startX;
        this.startY = startY;
        this.endX = startX;
        this.endY = startY;
        this.originX = startX;
        this.originY = startY;
        this.staticFlag = staticFlag;
        initPaints();
    }

    public PointMarker(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.originX = startX;
        this.originY = startY;
        this.staticFlag = false;
        initPaints();
    }

    private void initPaints() {
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.YELLOW);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(2);
    }

    public void setPointId(long pointId) {
        this.pointId = pointId;
    }

    public void setOrigin(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
    }

    /**
     * Setting an end always clears the static flag, so a static marker becomes a moving one here.
     */
    public void setEnd(float endX, float endY) {
        this.endX = endX;
        this.endY = endY;
        staticFlag = false;
    }

    public void setGrayed(boolean grayed) {
        this.grayed = grayed;
    }

    /**
     * Line width is max(3.2/scaleFactor, 1.6) when grayed, otherwise max(1.6/scaleFactor, 0.8). At
     * scaleFactor 4 a normal arrow is 0.8 wide.
     */
    public void drawArrow(Canvas canvas, int alpha, float scaleFactor) {
        float strokeWidth;
        strokePaint.setAlpha(alpha);

        if (grayed) {
            strokePaint.setColor(Color.GRAY);
            strokeWidth = Math.max(arrowSize / scaleFactor, arrowSize / 2);
            strokePaint.setStrokeWidth(strokeWidth);
        } else {
            strokePaint.setColor(isStatic() ? Color.RED : Color.YELLOW);
            strokeWidth = Math.max((arrowSize / 2) / scaleFactor, arrowSize / 4);
            strokePaint.setStrokeWidth(strokeWidth);
        }

        float x0 = getStartX();
        float x1 = getEndX();
        float y0 = getStartY();
        float y1 = getEndY();

        canvas.drawLine(x0, y0, x1, y1, strokePaint);

        float width = x1 - x0;
        float height = y1 - y0;
        double lenght = Math.sqrt((width * width) + (height * height));

        // The head is arrowLength long, and pullPercent is its share of the whole line. For a line
        // from (0,0) to (100,0) at scaleFactor 1, arrowLength is 8 and pullPercent is 0.08, so the
        // side corners land at (92,-8) and (92,8) with the tip at (100,0).
        float arrowLength = Math.max(8 / scaleFactor, 4);
        float pullPercent = (float) (1.0 / (lenght / arrowLength));
        float imPullPercent = (1 - pullPercent);

        // Arrowhead: the two side corners sit around the point just before the line end
        float alongX = imPullPercent * width;
        float acrossX = pullPercent * height;
        float alongY = imPullPercent * height;
        float acrossY = pullPercent * width;

        Path fillPath = new Path();
        fillPath.setFillType(Path.FillType.EVEN_ODD);
        fillPath.moveTo(alongX + acrossX + x0, alongY - acrossY + y0);
        fillPath.lineTo(x1, y1);
        fillPath.lineTo(x0 + (alongX - acrossX), y0 + (alongY + acrossY));

        strokePaint.setStyle(Paint.Style.FILL);
        fillPath.close();
        canvas.drawPath(fillPath, strokePaint);

    }

    public void drawMarker(Canvas canvas, int alpha, float scaleFactor) {
        fillPaint.setAlpha(alpha);

        if (grayed) {
            fillPaint.setColor(Color.GRAY);
        } else {
            fillPaint.setColor(isStatic() ? Color.RED : Color.BLUE);
        }

        // Radius is max(4.8/scaleFactor, 1.6), doubled when grayed. At scaleFactor 2 that gives
        // 2.4, or 4.8 when grayed. Only the start point gets a circle.
        float circleRadius = Math.max(circleSize / scaleFactor, circleSize / 3);

        if (grayed) {
            circleRadius = circleRadius * 2;
        }

        canvas.drawCircle(getStartX(), getStartY(), circleRadius, fillPaint);
    }


    @Override
    protected PointMarker clone() throws CloneNotSupportedException {
        return (PointMarker) super.clone();
    }


    /**
     * Slope from this start to p's start. Equal X values give an infinite result by float
     * division, and identical points give NaN.
     */
    public float slopeTo(PointMarker p) {
        return (p.getStartY() - startY) / (p.getStartX() - startX);
    }


    public double distanceTo(PointMarker p) {
        float dx = p.getStartX() - getStartX();
        float dy = p.getStartY() - getStartY();
        return Math.sqrt((dx * dx) + (dy * dy));
    }

    public PointMarker midpoint(PointMarker p) {
        // The midpoint is a new static marker, so its end equals its start and its id is 0.
        return new PointMarker((p.getStartX() + getStartX()) / 2f, (p.getStartY() + getStartY()) / 2f, true);
    }

    /**
     * Copies the marker with every coordinate multiplied by s. The id and static flag carry over,
     * the origin becomes the scaled start, and grayed is not copied. Project calls this with its
     * image scale before writing rows.
     */
    public PointMarker scale(float s) {
        PointMarker point = new PointMarker(startX * s, startY * s, endX * s, endY * s);
        point.pointId = pointId;
        point.staticFlag = staticFlag;
        return point;
    }


    public int describeContents() { return 0; }


    public boolean isWithin(final PointMarker p, final double r) {
        return p.distanceTo(this) <= r;
    }

    public long getPointId() {
        return pointId;
    }

    /**
     * Two markers are equal when they are the same object, share the same start, or share a
     * non-zero id. Project.deletePoints removes by this test. Its list holds scaled copies whose
     * start differs from the caller's marker, so a match there comes from the shared id.
     */
    public boolean equals(Object obj){
        PointMarker another = (PointMarker)obj;
        return super.equals(obj) || (startX == another.startX && startY == another.startY) || (pointId != 0 && pointId == another.pointId );
    }

    public float getOriginX() {
        return originX;
    }

    public float getEndX() {
        return endX;
    }

    public float getStartX() {
        return startX;
    }

    public float getOriginY() {
        return originY;
    }

    public float getEndY() {
        return endY;
    }

    public float getStartY() {
        return startY;
    }

    public boolean isStatic() {
        return staticFlag;
    }


    public String toString() {
        return "P" + pointId + ": (" + getStartX() + "," + getStartY() + ")";
    }

    public boolean isGrayed() {
        return grayed;
    }

    /**
     * Order must match the Parcel constructor: id, start X and Y, the static flag as 1 or 0, then
     * end X and Y.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(pointId);
        out.writeFloat(startX);
        out.writeFloat(startY);
        out.writeInt(staticFlag ? 1 : 0);
        out.writeFloat(endX);
        out.writeFloat(endY);
    }
}
