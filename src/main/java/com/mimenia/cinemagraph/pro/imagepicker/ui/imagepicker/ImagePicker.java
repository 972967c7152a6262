/*
 * Collects picker settings into one Config through chained setters, each of which writes a single
 * field and returns the same Builder. start() then puts that Config into an intent as a
 * serializable extra and opens ImagePickerActivity. Setters may be called in any order, but only
 * those called before start() reach the picker, because the extra is written at that moment.
 * Untouched settings keep Config's defaults; for example, the request code stays 0.
 */
package com.mimenia.cinemagraph.pro.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.mimenia.cinemagraph.pro.media.model.Config;
import com.mimenia.cinemagraph.pro.media.model.SelectedImage;

import java.util.ArrayList;

/**
 * Entry to the image picker: with(activity) gives a Builder whose start() opens the picker for a
 * result under the request code. The result holds the picked images under Config.EXTRA_IMAGES.
 */
public class ImagePicker {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * A single Config per Builder, changed in place by every setter.
         */
        private final Config config = new Config();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The color is only stored here. The activity later runs it through Color.parseColor,
         * which throws on text it cannot read.
         */
        public Builder setToolbarColor(String color) {
            config.toolbarColor = color;
            return this;
        }

        public Builder setStatusBarColor(String color) {
            config.statusBarColor = color;
            return this;
        }

        public Builder setToolbarTextColor(String color) {
            config.toolbarTextColor = color;
            return this;
        }

        public Builder setToolbarIconColor(String color) {
            config.toolbarIconColor = color;
            return this;
        }

        public Builder setProgressBarColor(String color) {
            config.progressBarColor = color;
            return this;
        }

        public Builder setBackgroundColor(String color) {
            config.backgroundColor = color;
            return this;
        }

        public Builder setCameraOnly(boolean cameraOnly) {
            config.cameraOnly = cameraOnly;
            return this;
        }

        public Builder setMultipleMode(boolean multipleMode) {
            config.multipleMode = multipleMode;
            return this;
        }

        public Builder setFolderMode(boolean folderMode) {
            config.folderMode = folderMode;
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            config.showCamera = showCamera;
            return this;
        }

        public Builder setFolderTitle(String title) {
            config.folderTitle = title;
            return this;
        }

        public Builder setImageTitle(String title) {
            config.imageTitle = title;
            return this;
        }

        public Builder setDoneTitle(String title) {
            config.doneTitle = title;
            return this;
        }

        public Builder setLimitMessage(String message) {
            config.limitMessage = message;
            return this;
        }

        /**
         * In multiple mode, the activity refuses a new selection once this many images are
         * selected. Single mode ignores this value and returns on the first tap.
         */
        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setRootDirectoryName(String name) {
            config.rootDirectoryName = name;
            return this;
        }

        /**
         * Handed to the picker's ImageAdapter as the selection it starts with.
         */
        public Builder setSelectedImages(ArrayList<SelectedImage> images) {
            config.selectedImages = images;
            return this;
        }

        public Builder setAlwaysShowDoneButton(boolean show) {
            config.alwaysShowDoneButton = show;
            return this;
        }

        /**
         * Also the code under which the caller's onActivityResult receives the result.
         */
        public Builder setRequestCode(int requestCode) {
            config.requestCode = requestCode;
            return this;
        }

        public Builder setKeepScreenOn(boolean keepScreenOn) {
            config.keepScreenOn = keepScreenOn;
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, ImagePickerActivity.class);
            intent.putExtra(Config.EXTRA_CONFIG, config);
            // When images are picked, the caller receives RESULT_OK with the list under
            // Config.EXTRA_IMAGES.
            activity.startActivityForResult(intent, config.requestCode);
        }
    }
}
