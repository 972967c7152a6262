/*
 * Carries the picker's settings from the builder to the activity inside an intent extra, so the
 * class and every field type must stay Serializable. The two EXTRA keys name the extra holding the
 * settings and the extra holding the returned images.
 */
package com.mimenia.cinemagraph.pro.media.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The picker's settings, as ImagePicker.Builder sets them; colors are "#RRGGBB" strings.
 */
public class Config implements Serializable {
    public static final String EXTRA_CONFIG = "ImagePickerConfig";
    public static final String EXTRA_IMAGES = "ImagePickerImages";

    public String toolbarColor = "#212121";
    public String statusBarColor = "#000000";
    public String toolbarTextColor = "#FFFFFF";
    public String toolbarIconColor = "#FFFFFF";
    public String progressBarColor = "#4CAF50";
    public String backgroundColor = "#424242";
    public boolean cameraOnly;
    public boolean multipleMode;
    /**
     * On by default, so the picker opens on the folder grid.
     */
    public boolean folderMode = true;
    public boolean showCamera;
    public String folderTitle = "Albums";
    public String imageTitle = "Images";
    public String doneTitle = "Done";
    public String limitMessage = "";
    /**
     * With the default of 1, multiple mode allows only a single selection unless setMaxSize raises
     * it.
     */
    public int maxSize = 1;
    public String rootDirectoryName = "";
    public ArrayList<SelectedImage> selectedImages = new ArrayList<>();
    public boolean alwaysShowDoneButton;
    public int requestCode;
    public boolean keepScreenOn;

    /**
     * Selected images are marked in the grid.
     */
    public boolean isShowSelectedIndicator() {
        return true;
    }
}
