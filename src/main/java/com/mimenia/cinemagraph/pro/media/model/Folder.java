/*
 * Holds one directory's display name and its images. getImages returns the live list, which
 * ImagePickerActivity fills while grouping and later shows as it is.
 */
package com.mimenia.cinemagraph.pro.media.model;

import java.util.ArrayList;

/**
 * A folder of the media store and its images.
 */
public class Folder {
    private final String folderName;
    private final ArrayList<SelectedImage> images = new ArrayList<>();

    public Folder(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public ArrayList<SelectedImage> getImages() {
        return images;
    }
}
