/*
 * Loads the image at a path into an ImageView through Glide, center-cropped to fill the view, with
 * the request bound to the view's context.
 */
package com.mimenia.cinemagraph.pro.imagepicker.ui.imagepicker;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picker thumbnail from a file path with Glide.
 */
public class ImageLoader {

    public void loadImage(String path, ImageView imageView) {
        Glide.with(imageView.getContext()).load(path).centerCrop().into(imageView);
    }
}
