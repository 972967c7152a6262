/*
 * Static per-gesture state of the edit screen, shared between touch events and the pinch listener
 * and cleared by init on every down and up.
 */
package com.mimenia.cinemagraph.pro.brush;

import com.mimenia.cinemagraph.pro.model.PointMarker;

/**
 * Gesture state of the edit screen: where the current drag began, the last point a sequence drag
 * laid, and whether a pinch is under way.
 */
public class ToolState {
    public static PointMarker dragStart;
    public static PointMarker lastSequencePoint;
    public static boolean pinching;

    public static void init() {
        dragStart = null;
        lastSequencePoint = null;
        pinching = false;
    }
}
