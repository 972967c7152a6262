/*
 * Keeps the one shared list of points being edited and the size of the working image they refer
 * to. The editor clears and refills the list when it opens a project, adds points on touch and
 * removes selected ones, and drawing code walks it.
 */
package com.mimenia.cinemagraph.pro.brush;

import com.mimenia.cinemagraph.pro.model.PointMarker;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The points of the project being edited, in the editor's image coordinates, and the size of
 * that image.
 */
public class PointManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final PointManager instance = new PointManager();
    /**
     * Zero until setImageSize is called.
     */
    private static int imageWidth;
    private static int imageHeight;
    /**
     * Copy-on-write: iterating works on a snapshot, so adding or removing points during a loop
     * does not throw, and every write copies the array.
     */
    private final List<PointMarker> points = new CopyOnWriteArrayList<>();

    public static PointManager getInstance() {
        return instance;
    }

    public static int getImageWidth() {
        return imageWidth;
    }

    public static int getImageHeight() {
        return imageHeight;
    }

    public static void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    /**
     * Returns the live list, which callers change directly.
     */
    public List<PointMarker> getPoints() {
        return points;
    }

    public void forEachPoint(PointCallback callback) {
        for (PointMarker point : points) {
            callback.onPoint(point);
        }
    }

    public interface PointCallback {
        void onPoint(PointMarker point);
    }
}
