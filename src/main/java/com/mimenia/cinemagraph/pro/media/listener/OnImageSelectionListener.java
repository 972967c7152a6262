/*
 * Receives the whole current selection after every change; the picker uses it to show or hide
 * Done.
 */
package com.mimenia.cinemagraph.pro.media.listener;

import com.mimenia.cinemagraph.pro.media.model.SelectedImage;

import java.util.List;

public interface OnImageSelectionListener {
    void onSelectionUpdate(List<SelectedImage> images);
}
