/*
 * Tests Mesh, which covers a bitmap with triangles and splits them at each added PointMarker, and
 * FrameRenderer, which draws one frame of the loop from a mesh. coveredArea sums the triangle
 * areas from the cross product, so a sum of 10000 on the 100x100 gradient shows the cover keeps
 * the image's area. The frame tests read the red channel: since red is 2x, a pixel's red value
 * tells which source column it came from. getAlpha is checked at points of a 2000 ms loop.
 */
package com.mimenia.cinemagraph.pro.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.mimenia.cinemagraph.pro.brush.FrameRenderer;
import com.mimenia.cinemagraph.pro.model.DrawConfig;
import com.mimenia.cinemagraph.pro.model.PointMarker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MeshTest {

    /**
     * 100x100, red rising with x (red = 2x), so a horizontal move shows in the red channel.
     */
    private static Bitmap gradient() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                // 2 × 99 = 198 at most, so red stays within 0 to 255.
                bitmap.setPixel(x, y, Color.rgb(2 * x, 0, 0));
            }
        }
        return bitmap;
    }

    private static double coveredArea(Mesh mesh) {
        double area = 0;
        for (DrawConfig t : mesh.getTriangles()) {
            PointMarker a = t.vertexA(), b = t.vertexB(), c = t.vertexC();
            // The cross product of AB and AC is twice the triangle's area; abs ignores the
            // winding, and the result is halved.
            area += Math.abs((b.getStartX() - a.getStartX()) * (c.getStartY() - a.getStartY())
                    - (b.getStartY() - a.getStartY()) * (c.getStartX() - a.getStartX())) / 2;
        }
        return area;
    }

    @Test
    public void pointsSplitTheTrianglesAndKeepTheCover() {
        Mesh mesh = new Mesh(gradient());
        // Two triangles cover the rectangle before any point is added.
        assertEquals(2, mesh.getTriangles().size());
        assertEquals(10000, coveredArea(mesh), 0.01);

        PointMarker moving = new PointMarker(40, 50, 60, 50);
        mesh.addPoint(moving);
        mesh.addPoint(new PointMarker(80, 80, true));
        mesh.addPoint(new PointMarker(50, 50, true));
        // Each point splits the triangle it falls in into three, adding two triangles: 2 + 3 × 2 =
        // 8.
        assertEquals(8, mesh.getTriangles().size());
        assertEquals(10000, coveredArea(mesh), 0.01);

        mesh.removePoints(Collections.singletonList(moving));
        // Removing the moving point leaves the two static points and 2 + 2 × 2 = 6 triangles.
        assertEquals(2, mesh.getPoints().size());
        assertEquals(6, mesh.getTriangles().size());
        assertEquals(10000, coveredArea(mesh), 0.01);
    }

    @Test
    public void aPointOnASharedEdgeIsFlippedIntoTheCover() {
        Mesh mesh = new Mesh(gradient());
        // (50, 50) lies on the diagonal shared by the first two triangles; the mesh still ends
        // with four triangles and the full area.
        mesh.addPoint(new PointMarker(50, 50, true));
        assertEquals(4, mesh.getTriangles().size());
        assertEquals(10000, coveredArea(mesh), 0.01);
    }

    @Test
    public void framesMoveAlongTheArrowAndKeepStaticPoints() {
        Bitmap source = gradient();
        Mesh mesh = new Mesh(source);
        mesh.addPoint(new PointMarker(40, 50, 60, 50));
        mesh.addPoint(new PointMarker(80, 80, true));
        FrameRenderer renderer = FrameRenderer.getInstance();

        // At time 0 the frame matches the source: fewer than 100 pixels differ by more than 2 red
        // levels.
        Bitmap first = renderer.renderFrame(mesh, 2000, 20, 0, Bitmap.Config.ARGB_8888);
        int differing = 0;
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                if (Math.abs(Color.red(first.getPixel(x, y)) - Color.red(source.getPixel(x, y))) > 2) {
                    differing++;
                }
            }
        }
        assertTrue("pixels differing at t = 0: " + differing, differing < 100);

        Bitmap half = renderer.renderFrame(mesh, 2000, 20, 1000, Bitmap.Config.ARGB_8888);
        // the point travelled half its arrow: what was at x = 40 is now drawn at x = 50
        assertEquals(80, Color.red(half.getPixel(50, 50)), 3);
        // The static point at (80, 80) keeps its source colour at half time.
        assertEquals(Color.red(source.getPixel(80, 80)), Color.red(half.getPixel(80, 80)), 3);
    }

    @Test
    public void alphaFadesOutAtTheSeamAndPeaksHalfALoopLater() {
        FrameRenderer renderer = FrameRenderer.getInstance();
        // Alpha is 0 at the start and end of a 2000 ms loop and 255 at its middle. At 500 it is
        // 128, half of 255 rounded, and the values at 500 and 1500 add up to 255 within 1.
        assertEquals(0, renderer.getAlpha(2000, 0));
        assertEquals(255, renderer.getAlpha(2000, 1000));
        assertEquals(128, renderer.getAlpha(2000, 500));
        assertEquals(255, renderer.getAlpha(2000, 500) + renderer.getAlpha(2000, 1500), 1);
        assertEquals(0, renderer.getAlpha(2000, 2000));
    }
}
