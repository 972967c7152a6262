/*
 * Keeps one SQLite helper per process over the cinemagraph.db file. getInstance creates it lazily
 * from the application context, and onCreate runs the two table statements held by Project and
 * PointMarker. Both readers query tb_project in descending id order, so their lists line up item
 * by item. Rows are written elsewhere through this same helper, which is why ExportTest reaches it
 * with getInstance before inserting a point.
 */
package com.mimenia.cinemagraph.pro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Rect;
import android.net.Uri;

import com.mimenia.cinemagraph.pro.brush.ImageUtils;
import com.mimenia.cinemagraph.pro.model.PointMarker;
import com.mimenia.cinemagraph.pro.model.Project;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The SQLite database of the projects and their points. Project writes its own rows; this class
 * creates the tables and reads the saved projects, newest first.
 */
public class ProjectStore extends SQLiteOpenHelper {
    /**
     * Shared by every caller; getInstance is synchronized so that two threads cannot each create a
     * helper.
     */
    private static ProjectStore instance;

    private ProjectStore(Context context) {
        // Schema version 1. Because onUpgrade does nothing, raising this number would leave the
        // existing tables exactly as they are.
        super(context, "cinemagraph.db", null, 1);
    }

    public static synchronized ProjectStore getInstance(Context context) {
        if (instance == null) {
            // The application context is stored rather than the caller's, so the singleton keeps
            // no activity alive.
            instance = new ProjectStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Project.createSql);
        db.execSQL(PointMarker.createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The image uris of the saved projects, in the order of getProjects. A stored plain path is
     * given as a file uri, which the adapters' image loader can open.
     */
    public List<Uri> getProjectUris() {
        List<Uri> uris = new ArrayList<>();
        // Uses the same order as getProjects, so index i of both lists is the same project as long
        // as no row is written between the two calls.
        Cursor cursor = getReadableDatabase().query("tb_project", new String[]{"uri"},
                null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            Uri uri = Uri.parse(cursor.getString(0));
            uris.add(uri.getScheme() == null ? Uri.fromFile(new File(cursor.getString(0))) : uri);
        }
        cursor.close();
        return uris;
    }

    /**
     * The saved projects without their images, newest first.
     */
    public List<Project> getProjects() {
        List<Project> projects = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("tb_project",
                new String[]{"id", "description", "uri", "resolution", "time",
                        "crop_left", "crop_top", "crop_right", "crop_bottom", "crop_type", "mask"},
                null, null, null, null, "id DESC");
        while (cursor.moveToNext()) {
            // The image argument is left null. The uri column is parsed as it is, without the
            // file-uri fallback that getProjectUris applies.
            Project project = new Project(cursor.getLong(0), cursor.getString(1), null,
                    Uri.parse(cursor.getString(2)), cursor.getInt(3), cursor.getInt(4));
            // The crop is stored as four integer columns: left, top, right and bottom.
            project.setCrop(new Rect(cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8)));
            project.setCropType(cursor.getInt(9));
            // A null mask column leaves the mask unset instead of decoding a missing blob.
            if (!cursor.isNull(10)) {
                project.setMask(ImageUtils.bytesToBitmap(cursor.getBlob(10)));
            }
            projects.add(project);
        }
        cursor.close();
        return projects;
    }
}
