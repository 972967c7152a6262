/*
 * Turns Android bitmaps into GIF frames. Call start with the stream, then addFrame for each frame,
 * then finish; the underlying encoder is made lazily on the first frame.
 */
package com.mimenia.cinemagraph.pro.brush;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes an endlessly looping GIF of the added frames, each shown for one frame period, through
 * the gifencoder library. The GIF takes the size of the first frame.
 */
public class GifEncoder {
    /**
     * Frames per second; the default of 20 gives a 50 ms delay for each frame.
     */
    private int frameRate = 20;
    private OutputStream out;
    private com.squareup.gifencoder.GifEncoder encoder;

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void start(OutputStream out) {
        this.out = out;
    }

    public void addFrame(Bitmap frame) throws IOException {
        int width = frame.getWidth();
        int height = frame.getHeight();
        if (encoder == null) {
            // Built from the first frame's size; later frames are passed with their own width.
            encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, 0);
        }
        int[] pixels = new int[width * height];
        // Reads the frame as packed ARGB ints, one row of width pixels after another.
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        // Integer division: 20 fps gives 50 ms, 30 fps gives 33 ms.
        encoder.addImage(pixels, width, new ImageOptions().setDelay(1000 / frameRate, TimeUnit.MILLISECONDS));
    }

    public void finish() throws IOException {
        // With no frames added nothing is finished or written.
        if (encoder != null) {
            encoder.finishEncoding();
        }
    }
}
