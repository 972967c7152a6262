/*
 * Renders frames of the loop from a mesh. renderFrame moves every non-static point of the mesh
 * along a straight line from start to end according to the position in the loop, then renders the
 * mesh. getAlpha gives the weight for cross-fading two frames. The points are changed in place, so
 * each call replaces the positions left by the previous one.
 */
package com.mimenia.cinemagraph.pro.brush;

import android.graphics.Bitmap;

import com.mimenia.cinemagraph.pro.compose.Mesh;
import com.mimenia.cinemagraph.pro.model.PointMarker;

/**
 * Renders one frame of the looping animation: each moving point travels from its start to its end
 * once per loop, and the mesh is drawn with the points where they are at that time.
 */
public class FrameRenderer {
    /**
     * Created lazily on first use; getInstance is synchronized so only one instance is made.
     */
    private static FrameRenderer instance;

    public static synchronized FrameRenderer getInstance() {
        if (instance == null) {
            instance = new FrameRenderer();
        }
        return instance;
    }

    /**
     * The frame at timeMs of a loop of durationMs. Static points stay where they are.
     */
    public Bitmap renderFrame(Mesh mesh, int durationMs, int fps, float timeMs, Bitmap.Config config) {
        // Example: duration 2000 and time 2500 give 500 / 2000 = 0.25, so each point sits a
        // quarter of the way to its end.
        float fraction = (timeMs % durationMs) / durationMs;
        for (PointMarker point : mesh.getPoints()) {
            if (!point.isStatic()) {
                // The mesh's own point objects are moved, and the next frame overwrites them.
                point.setOrigin(point.getStartX() + (point.getEndX() - point.getStartX()) * fraction,
                        point.getStartY() + (point.getEndY() - point.getStartY()) * fraction);
            }
        }
        return mesh.render(config);
    }

    /**
     * Alpha (0..255) of the frame at timeMs when it is cross-faded with the frame half a loop
     * away: 0 at the loop's seam, where the motion jumps back, and 255 half a loop later. The two
     * frames' alphas add up to 255.
     */
    public int getAlpha(int durationMs, float timeMs) {
        float fraction = (timeMs % durationMs) / durationMs;
        // Example: fraction 0.1 gives 255 * 0.2 = 51, and its partner at 0.6 gives 255 * 0.8 =
        // 204.
        return Math.round(255 * (1 - Math.abs(2 * fraction - 1)));
    }
}
