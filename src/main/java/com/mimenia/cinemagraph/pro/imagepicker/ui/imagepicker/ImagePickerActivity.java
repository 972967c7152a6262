/*
 * Reads the Config from the launching intent, colors the screen from it, then queries the media
 * store once in onCreate and groups the rows by parent directory into folders. One RecyclerView
 * switches between a two-column folder grid and a three-column image grid. showingImages records
 * which grid is shown, and shownImages holds the list that the grid's positions index. The image
 * adapter asks onImageClick whether a tap may select, and reports each change to
 * onSelectionUpdate, which shows or hides Done. Every way of picking ends in finishPicking.
 */
package com.mimenia.cinemagraph.pro.imagepicker.ui.imagepicker;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimenia.cinemagraph.pro.R;
import com.mimenia.cinemagraph.pro.media.adapter.FolderAdapter;
import com.mimenia.cinemagraph.pro.media.adapter.ImageAdapter;
import com.mimenia.cinemagraph.pro.media.listener.OnFolderClickListener;
import com.mimenia.cinemagraph.pro.media.listener.OnImageClickListener;
import com.mimenia.cinemagraph.pro.media.listener.OnImageSelectionListener;
import com.mimenia.cinemagraph.pro.media.model.Config;
import com.mimenia.cinemagraph.pro.media.model.Folder;
import com.mimenia.cinemagraph.pro.media.model.SelectedImage;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker screen: the media store's images by folder (folder mode) or all together; a tap
 * picks an image, or with multiple mode selects up to the maximum and Done returns them.
 */
public class ImagePickerActivity extends AppCompatActivity
        implements OnFolderClickListener, OnImageClickListener, OnImageSelectionListener {
    private Config config;
    private RecyclerView list;
    private TextView title;
    private TextView done;
    private FolderAdapter folderAdapter;
    private ImageAdapter imageAdapter;
    /**
     * Kept in the same order as the image adapter's list, so a position passed to onImageClick
     * indexes into it.
     */
    private final List<SelectedImage> shownImages = new ArrayList<>();
    /**
     * True while the image grid is shown; in folder mode, Back then returns to the folders instead
     * of closing.
     */
    private boolean showingImages;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Expects the extra that ImagePicker.Builder.start puts; every later step reads this
        // Config.
        config = (Config) getIntent().getSerializableExtra(Config.EXTRA_CONFIG);
        setContentView(R.layout.activity_image_picker);
        list = findViewById(R.id.picker_list);
        title = findViewById(R.id.picker_title);
        done = findViewById(R.id.picker_done);
        // Each color goes through Color.parseColor, which throws on a string it cannot read, so a
        // bad value in Config stops onCreate here.
        findViewById(R.id.picker_root).setBackgroundColor(Color.parseColor(config.backgroundColor));
        findViewById(R.id.picker_toolbar).setBackgroundColor(Color.parseColor(config.toolbarColor));
        title.setTextColor(Color.parseColor(config.toolbarTextColor));
        done.setTextColor(Color.parseColor(config.toolbarIconColor));
        getWindow().setStatusBarColor(Color.parseColor(config.statusBarColor));
        ProgressBar progressBar = findViewById(R.id.picker_progress);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(config.progressBarColor)));
        if (config.keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        done.setText(config.doneTitle);
        // Hidden until something is selected, unless alwaysShowDoneButton is set;
        // onSelectionUpdate keeps this in step afterwards.
        done.setVisibility(config.alwaysShowDoneButton ? View.VISIBLE : View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishPicking(imageAdapter.getSelectedImages());
            }
        });

        ImageLoader imageLoader = new ImageLoader();
        folderAdapter = new FolderAdapter(this, imageLoader, this);
        // The adapter starts with config.selectedImages as its selection.
        imageAdapter = new ImageAdapter(this, imageLoader, config.selectedImages, this, config, null, null);
        // Registered after construction so that selection changes reach onSelectionUpdate.
        imageAdapter.setSelectionListener(this);

        // The media store is read synchronously before anything is shown; the progress bar is
        // hidden only after grouping has finished.
        List<SelectedImage> images = loadImages();
        // A LinkedHashMap keeps folders in first-seen order, and the images arrive newest first,
        // so a folder's place follows its newest image. Keys are full parent paths, so /a/Camera
        // and /b/Camera stay two separate folders that both show the name Camera.
        Map<String, Folder> folders = new LinkedHashMap<>();
        for (SelectedImage image : images) {
            File folder = new File(image.getPath()).getParentFile();
            if (!folders.containsKey(folder.getPath())) {
                folders.put(folder.getPath(), new Folder(folder.getName()));
            }
            folders.get(folder.getPath()).getImages().add(image);
        }
        folderAdapter.setFolders(new ArrayList<>(folders.values()));
        progressBar.setVisibility(View.GONE);
        // Outside folder mode, the whole list is shown under imageTitle, and Back simply closes
        // the screen.
        if (config.folderMode) {
            showFolders();
        } else {
            showImages(config.imageTitle, images);
        }
    }

    /**
     * The media store's images, newest first.
     */
    private List<SelectedImage> loadImages() {
        List<SelectedImage> images = new ArrayList<>();
        // Sorted by DATE_ADDED, newest first. DATA supplies the file path used for grouping and
        // for loading thumbnails.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty list, and so empty grids.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(2);
                // Rows without a path are dropped, because both grouping and the image loader need
                // one.
                if (path != null) {
                    images.add(new SelectedImage(cursor.getLong(0), cursor.getString(1), path));
                }
            }
            cursor.close();
        }
        return images;
    }

    private void showFolders() {
        showingImages = false;
        title.setText(config.folderTitle);
        // Two columns for folders and three for images; a new layout manager is set on every
        // switch.
        list.setLayoutManager(new GridLayoutManager(this, 2));
        list.setAdapter(folderAdapter);
    }

    private void showImages(String name, List<SelectedImage> images) {
        showingImages = true;
        title.setText(name);
        // Copied into shownImages so that onImageClick can map a position back to an image, even
        // when images is a folder's own list.
        shownImages.clear();
        shownImages.addAll(images);
        imageAdapter.setImages(images);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(imageAdapter);
    }

    @Override
    public void onFolderClick(Folder folder) {
        showImages(folder.getFolderName(), folder.getImages());
    }

    @Override
    public boolean onImageClick(View view, int position, boolean isSelected) {
        // Single mode returns the tapped image at once; returning false stops the adapter from
        // marking it.
        if (!config.multipleMode) {
            List<SelectedImage> picked = new ArrayList<>();
            picked.add(shownImages.get(position));
            finishPicking(picked);
            return false;
        }
        // A tap on an unselected image is refused when the selection is full. With maxSize 3 and
        // three images selected, a fourth tap shows limitMessage and returns false. A tap on an
        // image that is already selected passes, so it can still be deselected.
        if (!isSelected && imageAdapter.getSelectedImages().size() >= config.maxSize) {
            Toast.makeText(this, config.limitMessage, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onSelectionUpdate(List<SelectedImage> images) {
        // Done is visible when the config forces it or when at least one image is selected.
        done.setVisibility(config.alwaysShowDoneButton || !images.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back from a folder's images goes up to the folder grid. Otherwise the activity closes
        // without setting a result, so the caller receives RESULT_CANCELED.
        if (config.folderMode && showingImages) {
            showFolders();
        } else {
            super.onBackPressed();
        }
    }

    private void finishPicking(List<SelectedImage> images) {
        Intent data = new Intent();
        // Copied into an ArrayList so the extra is Serializable; its elements are SelectedImage,
        // which is Serializable too.
        data.putExtra(Config.EXTRA_IMAGES, new ArrayList<>(images));
        setResult(RESULT_OK, data);
        finish();
    }
}
