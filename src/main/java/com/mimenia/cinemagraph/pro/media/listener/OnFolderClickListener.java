/*
 * Called with the folder that was tapped; ImagePickerActivity responds by showing that folder's
 * images.
 */
package com.mimenia.cinemagraph.pro.media.listener;

import com.mimenia.cinemagraph.pro.media.model.Folder;

public interface OnFolderClickListener {
    void onFolderClick(Folder folder);
}
