/*
 * Encodes bitmaps into an MP4 through jcodec. Construct it with a file and frame rate, add frames
 * in order, then call finish to complete the file.
 */
package com.mimenia.cinemagraph.pro.brush;

import android.graphics.Bitmap;

import org.jcodec.api.android.AndroidSequenceEncoder;

import java.io.File;
import java.io.IOException;

/**
 * Writes an H.264 MP4 of width x height at the given frame rate through jcodec; frames of another
 * size are scaled to it.
 */
public class VideoEncoder {
    private final AndroidSequenceEncoder encoder;
    private final int width;
    private final int height;

    public VideoEncoder(File file, int width, int height, int fps, int lengthMs) throws IOException {
        this.width = width;
        this.height = height;
        // Frames are written at fps frames per second.
        encoder = AndroidSequenceEncoder.createSequenceEncoder(file, fps);
    }

    public void addFrame(Bitmap frame) throws IOException {
        if (frame.getWidth() != width || frame.getHeight() != height) {
            // Example: an 800x600 frame going into a 640x480 file is scaled on each call before
            // encoding.
            frame = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        encoder.encodeImage(frame);
    }

    public void finish() throws IOException {
        // Completes the file through jcodec; call it once, after the last frame.
        encoder.finish();
    }
}
