/*
 * Lists the files in the app's videos folder, newest first, and opens the tapped one in
 * VideoPlayActivity. On each resume, onResume clears the paths, loadVideos reads and sorts the
 * folder, and setupAdapter reverses the order and installs a new adapter with a click listener.
 */
package com.mimenia.cinemagraph.pro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimenia.cinemagraph.pro.adapter.VideoAdapter;
import com.mimenia.cinemagraph.pro.brush.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class GalleryActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    int clickedPosition;
    VideoAdapter.OnVideoActionListener clickListener;
    VideoAdapter adapter;
    ArrayList<String> videoPaths = new ArrayList<>();
    File[] files;
    /**
     * Expects videoPaths filled oldest first; the reversal is in place, so a second call would
     * flip the order back.
     */
    private void setupAdapter() {
        // Newest videos first
        Collections.reverse(videoPaths);

        clickListener = new VideoAdapter.OnVideoActionListener() {
            @Override
            public void onItemAction(View view, int position) {
                clickedPosition = position;
                String filename = new File(videoPaths.get(clickedPosition)).getAbsolutePath();
                Intent i = new Intent(GalleryActivity.this, VideoPlayActivity.class);
                i.putExtra("uri", filename);
                i.putExtra("type", 1);
                startActivity(i);
            }


        };
        adapter = new VideoAdapter(clickListener);
        adapter.setPaths(videoPaths);
        recyclerView.setAdapter(adapter);
    }



    public void loadVideos() {
        File extDir = ImageUtils.getMoviesDirectory(getResources().getString(R.string.videos_folder));

        String path = extDir.getPath();
        // listFiles returns null when the folder is missing or not a directory; then the list
        // stays empty and no adapter is set.
        files = new File(path).listFiles();

        if (files == null) {
            return;
        }
        // Oldest first, so that the reverse in setupAdapter puts the newest first.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File file : files) {
            // Subfolders are skipped; every other file is listed whatever its type.
            if (!file.isDirectory()) {

                videoPaths.add(file.getAbsolutePath());
                System.out.println("video path+++" + file.getAbsolutePath());

            }
        }

        setupAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        recyclerView = findViewById(R.id.recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadVideos appends to this same list, so without clearing each resume would repeat every
        // entry.
        videoPaths.clear();
        loadVideos();
    }



}
