/*
 * Lists every saved project in a two-column grid. onCreate starts LoadProjectsTask, which shows a
 * progress bar, reads the project URIs and project objects from ProjectStore on a background
 * thread, then builds the adapter on the UI thread if any project exists. The bar is hidden once
 * loading finishes, whether or not there are projects. Tapping a project opens PictureEditActivity
 * in a new task.
 */
package com.mimenia.cinemagraph.pro;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimenia.cinemagraph.pro.adapter.ProjectAdapter;
import com.mimenia.cinemagraph.pro.db.ProjectStore;
import com.mimenia.cinemagraph.pro.model.Project;

import java.util.ArrayList;
import java.util.List;

public class ProjectListActivity extends AppCompatActivity {

    RecyclerView projectRecycler;
    ProjectAdapter projectAdapter;
    ProjectStore projectStore;
    List<Uri> projectUris;
    /**
     * Set true only once a non-empty list has been given to the grid.
     */
    boolean dataLoaded;
    ProjectAdapter.OnProjectClickListener itemClickListener;
    ProgressBar loadingBar;
    private List<Project> projectInfos = new ArrayList();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_projectlist);
        this.projectRecycler = findViewById(R.id.recycle1);
        this.loadingBar = findViewById(R.id.progressBar);
        // Nested scrolling is turned off for the grid.
        this.projectRecycler.setNestedScrollingEnabled(false);
        // The Integer parameters go unread by doInBackground, so an empty array is passed.
        new LoadProjectsTask().execute(new Integer[0]);
        // Assigned after execute(), but onPostExecute runs on the main thread only after onCreate
        // returns, so the listener is set before the adapter receives it.
        this.itemClickListener = new ProjectAdapter.OnProjectClickListener() {
            @Override
            public void onProjectClick(View view, long projectId) {
                Intent intent = new Intent(ProjectListActivity.this, PictureEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ProjectListActivity.this.startActivity(intent);
            }
        };
    }

    public class LoadProjectsTask extends AsyncTask<Integer, Void, Void> {
        public LoadProjectsTask() {
        }

        @Override
        protected Void doInBackground(Integer... params) {
            projectStore = ProjectStore.getInstance(ProjectListActivity.this);
            projectUris = projectStore.getProjectUris();
            projectInfos = projectStore.getProjects();
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            ProjectListActivity.this.loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // With no projects, no adapter is set and the grid stays empty.
            if (!ProjectListActivity.this.projectUris.isEmpty()) {
                projectAdapter = new ProjectAdapter(projectUris, projectInfos, ProjectListActivity.this.getApplicationContext(), ProjectListActivity.this.itemClickListener);
                // 2 is the span count, giving two columns.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(ProjectListActivity.this.getApplicationContext(), 2);
                ProjectListActivity.this.projectRecycler.setLayoutManager(gridLayoutManager);
                dataLoaded = true;
                projectRecycler.setAdapter(projectAdapter);
            }
            ProjectListActivity.this.loadingBar.setVisibility(View.GONE);
        }
    }
}
