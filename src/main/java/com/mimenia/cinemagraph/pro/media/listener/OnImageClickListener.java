/*
 * position indexes the list currently shown. isSelected lets a listener allow deselecting even
 * when the selection limit is reached.
 */
package com.mimenia.cinemagraph.pro.media.listener;

import android.view.View;

/**
 * Told of a tap on an image; the answer tells whether the image may be selected.
 */
public interface OnImageClickListener {
    boolean onImageClick(View view, int position, boolean isSelected);
}
