/*
 * Draws one triangle of a warped image and answers the geometry questions a mesh asks about it.
 * triangulate builds the first two triangles over the bitmap, which share corner markers by
 * reference. hasVertex, sharedEdge and oppositePoint compare vertices by identity, not by
 * position. angleAt, contains and isInside work on start positions, while draw maps start
 * positions to origin positions with an affine matrix clipped to the target triangle. release and
 * setBitmap turn drawing off and on without touching the vertices.
 */
package com.mimenia.cinemagraph.pro.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * One textured triangle of the mesh. Its vertices are shared PointMarkers: the start of a vertex
 * is where its texture is taken from the bitmap, its origin is where that texture is drawn. The
 * geometric tests use the start positions, on which the mesh is built.
 */
public class DrawConfig {
    /**
     * Dash length of the selection marquee, in image pixels at zoom 1.
     */
    public static float dashLength = 10f;

    /**
     * Vertices are held by reference and read afresh on every draw and every test; they are never
     * copied.
     */
    private final PointMarker a;
    private final PointMarker b;
    private final PointMarker c;
    private Bitmap bitmap;
    /**
     * Filtering smooths the transformed bitmap, and anti-aliasing softens the clipped edges.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Path clip = new Path();

    public DrawConfig(Bitmap bitmap, PointMarker a, PointMarker b, PointMarker c) {
        this.bitmap = bitmap;
        this.a = a;
        this.b = b;
        this.c = c;
    }

    /**
     * The starting mesh: two triangles over the whole bitmap, with static corners.
     */
    public static List<DrawConfig> triangulate(Bitmap bitmap) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Both triangles use the same topLeft and bottomRight objects, so sharedEdge finds the
        // diagonal through identity.
        PointMarker topLeft = new PointMarker(0, 0, true);
        PointMarker topRight = new PointMarker(w, 0, true);
        PointMarker bottomRight = new PointMarker(w, h, true);
        PointMarker bottomLeft = new PointMarker(0, h, true);
        List<DrawConfig> triangles = new ArrayList<>();
        // Both triangles have the same winding: cross(a, b, c) is w*h, which is positive, for each
        // of them.
        triangles.add(new DrawConfig(bitmap, topLeft, topRight, bottomRight));
        triangles.add(new DrawConfig(bitmap, topLeft, bottomRight, bottomLeft));
        return triangles;
    }

    public PointMarker vertexA() {
        return a;
    }

    public PointMarker vertexB() {
        return b;
    }

    public PointMarker vertexC() {
        return c;
    }

    /**
     * Drops the bitmap; the vertices stay so that the mesh can still compare the triangle.
     */
    public void release() {
        bitmap = null;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isVisible() {
        return bitmap != null;
    }

    private boolean hasVertex(PointMarker p) {
        // Compares references, so a different PointMarker at the same coordinates does not count
        // as a vertex.
        return p == a || p == b || p == c;
    }

    public boolean containsPoints(PointMarker p1, PointMarker p2) {
        return hasVertex(p1) && hasVertex(p2);
    }

    /**
     * The edge this triangle shares with another, or null when they share fewer than two
     * vertices.
     */
    public Edge sharedEdge(DrawConfig other) {
        // Visits a, b and c in order, so the edge's start and end follow this triangle's vertex
        // order. Sharing all three vertices also gives null.
        List<PointMarker> shared = new ArrayList<>();
        for (PointMarker p : new PointMarker[]{a, b, c}) {
            if (other.hasVertex(p)) {
                shared.add(p);
            }
        }
        return shared.size() == 2 ? new Edge(shared.get(0), shared.get(1)) : null;
    }

    /**
     * The vertex that is not on the edge.
     */
    public PointMarker oppositePoint(Edge edge) {
        for (PointMarker p : new PointMarker[]{a, b, c}) {
            if (p != edge.start && p != edge.end) {
                return p;
            }
        }
        // Reached only when every vertex is one of the edge's ends, as in a triangle that repeats
        // a marker.
        return null;
    }

    /**
     * The angle, in radians, at the vertex that faces the edge.
     */
    public double angleAt(Edge edge) {
        PointMarker o = oppositePoint(edge);
        double ux = edge.start.getStartX() - o.getStartX();
        double uy = edge.start.getStartY() - o.getStartY();
        double vx = edge.end.getStartX() - o.getStartX();
        double vy = edge.end.getStartY() - o.getStartY();
        // The product of the two side lengths. It is zero when the opposite vertex coincides with
        // an edge end, and the angle is then taken as 0.
        double lengths = Math.hypot(ux, uy) * Math.hypot(vx, vy);
        if (lengths == 0) {
            return 0;
        }
        // Clamping keeps acos defined when rounding pushes the cosine just past 1 or -1. Example:
        // o at (0,0) and edge ends at (1,0) and (0,1) give a cosine of 0 and an angle of pi/2.
        return Math.acos(Math.max(-1, Math.min(1, (ux * vx + uy * vy) / lengths)));
    }

    /**
     * The sign tells which side of the line from o through p the point q lies on; zero means the
     * three points are collinear.
     */
    private static double cross(PointMarker o, PointMarker p, PointMarker q) {
        return (p.getStartX() - o.getStartX()) * (q.getStartY() - o.getStartY())
                - (p.getStartY() - o.getStartY()) * (q.getStartX() - o.getStartX());
    }

    /**
     * True when the point lies in the triangle or on its sides.
     */
    public boolean contains(PointMarker p) {
        double d1 = cross(a, b, p);
        double d2 = cross(b, c, p);
        double d3 = cross(c, a, p);
        // A point is outside only when the signs disagree, and zeros count for neither side.
        // Example: triangle (0,0), (10,0), (0,10) with p at (5,0) gives d1 = 0, d2 = 50, d3 = 50,
        // so p is contained. A triangle whose three vertices coincide contains every point.
        boolean negative = d1 < 0 || d2 < 0 || d3 < 0;
        boolean positive = d1 > 0 || d2 > 0 || d3 > 0;
        return !(negative && positive);
    }

    /**
     * True only when the point lies strictly inside the triangle.
     */
    public boolean isInside(PointMarker p) {
        double d1 = cross(a, b, p);
        double d2 = cross(b, c, p);
        double d3 = cross(c, a, p);
        // Any zero fails here, so the (5,0) example given for contains is rejected. Both windings
        // are accepted.
        return (d1 > 0 && d2 > 0 && d3 > 0) || (d1 < 0 && d2 < 0 && d3 < 0);
    }

    /**
     * Draws the bitmap's triangle under the start positions onto the triangle of the origins.
     */
    public void draw(Canvas canvas, Bitmap.Config config) {
        // A released triangle draws nothing.
        if (bitmap == null) {
            return;
        }
        // The source triangle is where the texture lies in the bitmap; the destination is where it
        // lands on the canvas. When start equals origin, the matrix is the identity and the
        // triangle draws in place.
        float[] src = {a.getStartX(), a.getStartY(), b.getStartX(), b.getStartY(), c.getStartX(), c.getStartY()};
        float[] dst = {a.getOriginX(), a.getOriginY(), b.getOriginX(), b.getOriginY(), c.getOriginX(), c.getOriginY()};
        // setPolyToPoly returns false when no matrix can map the points, as with collinear start
        // points; the triangle is then skipped.
        if (!matrix.setPolyToPoly(src, 0, dst, 0, 3)) {
            return;
        }
        clip.reset();
        clip.moveTo(dst[0], dst[1]);
        clip.lineTo(dst[2], dst[3]);
        clip.lineTo(dst[4], dst[5]);
        clip.close();
        // save and restore confine the clip to this triangle, so the next triangle draws on an
        // unclipped canvas.
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
    }
}
