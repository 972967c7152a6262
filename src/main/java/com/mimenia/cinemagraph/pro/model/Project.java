/*
 * Holds one project's image, mask, source URI, crop, resolution, duration and point markers, and
 * persists them to the tb_project and tb_point tables of a ProjectStore database. setImage derives
 * scale as the image's larger side over 800. insertPoint and updatePoint write each marker
 * multiplied by that scale, and loadPoints reads rows back unchanged, so the list holds scaled
 * coordinates. insertProject runs first so that points get a project id. An image must be set
 * before points are saved, or scale is 0. Database methods are synchronized on the instance, and
 * Parcel carries everything but the bitmaps.
 */
package com.mimenia.cinemagraph.pro.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.mimenia.cinemagraph.pro.SaveActivity;
import com.mimenia.cinemagraph.pro.brush.ImageUtils;
import com.mimenia.cinemagraph.pro.db.ProjectStore;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Project implements Parcelable {
    private long projectId;
    private String description;
    private Bitmap image;
    private Bitmap mask;
    private Uri uri;
    private int resolution;
    private int time;

    /**
     * Larger image side divided by 800, set by setImage. It stays 0 until an image is set.
     */
    private float scale;
    private Rect crop;
    private int cropType = 0;

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Project createFromParcel(Parcel in) {
            return new Project(in);
        }

        public Project[] newArray(int size) {
            return new Project[size];
        }
    };

    /**
     * Columns for a project. The crop is split into four integer columns plus crop_type, and mask
     * holds the PNG bytes from getMaskBytes.
     */
    public static String createSql = "CREATE TABLE tb_project(id INTEGER PRIMARY KEY,"
            + "description TEXT,"
            + "image BLOB,"
            + "mask BLOB,"
            + "uri TEXT,"
            + "crop_left INTEGER,"
            + "crop_top INTEGER,"
            + "crop_right INTEGER,"
            + "crop_bottom INTEGER,"
            + "crop_type INTEGER,"
            + "resolution INTEGER,"
            + "time INTEGER)";

    /**
     * A CopyOnWriteArrayList lets callers iterate getPoints() while markers are added or removed.
     * Each iterator sees the list as it was when the iterator was created.
     */
    private List<PointMarker> points = new CopyOnWriteArrayList();

    /**
     * Reads in writeToParcel's order. Image and mask are not parcelled, so scale stays 0 and the
     * image size getters return 0 until setImage is called.
     */
    public Project(Parcel in){
        projectId = in.readLong();
        description = in.readString();
        uri = Uri.parse(in.readString());
        resolution = in.readInt();
        time = in.readInt();
        crop = new Rect();
        crop.left = in.readInt();
        crop.top = in.readInt();
        crop.right = in.readInt();
        crop.bottom = in.readInt();
        cropType = in.readInt();
        in.readList(points, PointMarker.class.getClassLoader());
    }

    /**
     * The image is optional here. Resolution and time go through their clamping setters.
     */
    public Project(long projectId, String description, Bitmap image, Uri uri, int resolution, int time){
        this.projectId = projectId;
        this.description = description;
        if (image != null)
            setImage(image);
        this.uri = uri;
        setResolution(resolution);
        setTime(time);
    }

    /**
     * image must be non-null, because its larger side becomes the starting resolution. The
     * starting time is 6000, which lies inside the 2000 to 10000 range.
     */
    public Project(String description, Bitmap image, Uri uri){
        this.description = description;
        setImage(image);
        this.uri = uri;
        setTime(4000 + 2000);
        setResolution(Math.max(image.getHeight(), image.getWidth()));
    }

    public int getImageWidth(){
        return image != null ? image.getWidth() : 0;
    }


    public float getScale() {
        return scale;
    }

    public int getTime() {
        return time;
    }

    /**
     * Replaces the list with this project's rows. A static row yields a marker whose end equals
     * its start, and the stored end is ignored; a moving row keeps both positions. Coordinates
     * stay as stored, already multiplied by scale, and each marker gets its row id.
     */
    public synchronized void loadPoints(ProjectStore projectStore){
        points.clear();
        SQLiteDatabase database = projectStore.getReadableDatabase();
        Cursor cursor = database.query("tb_point",
                new String[]{"id", "estatic", "xInit", "yInit", "xFim", "yFim"},
                "id_project=?", new String[]{String.valueOf(projectId)},
                null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                PointMarker point;
                int estatic = cursor.getInt(1);

                if (estatic == 1) {
                    point = new PointMarker(cursor.getFloat(2), cursor.getFloat(3), true);
                } else {
                    point = new PointMarker(cursor.getFloat(2), cursor.getFloat(3), cursor.getFloat(4), cursor.getFloat(5));
                }

                point.setPointId(cursor.getLong(0));
                points.add(point);
            } while(cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Restores only resolution and time, and the setters clamp any out-of-range stored value.
     */
    public synchronized void loadProject(ProjectStore projectStore){
        SQLiteDatabase database = projectStore.getReadableDatabase();
        Cursor cursor = database.query("tb_project",
                new String[]{"resolution", "time"},
                "id=?", new String[]{String.valueOf(projectId)},
                null, null, "id", null);

        if (cursor!= null) {
            if (cursor.moveToFirst()){
                setResolution(cursor.getInt(0));
                setTime(cursor.getInt(1));
            }
            cursor.close();
        }
    }

    /**
     * Loads the image from uri. The MediaStore DATA column gives a file path. When that path is
     * missing or the file is absent, uri's path is opened directly as a file and decoded, and the
     * method returns false only if that throws IOException. Otherwise the image is decoded from
     * the content stream, the source file is deleted, and the bitmap is saved again under
     * description.
     */
    public boolean restoreImage(Context context, ProjectStore projectStore){
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        boolean exists = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String fPath;
                fPath = cursor.getString(0);
                exists = fPath != null && (new File(fPath)).exists();
            }
            cursor.close();
        }

        if (!exists){
            try {
                File file = new File(uri.getPath());
                ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                setImage(BitmapFactory.decodeFileDescriptor(fileDescriptor));
                parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            InputStream is = context.getContentResolver().openInputStream(uri);
            setImage(BitmapFactory.decodeStream(is, null, options));
            is.close();

            File file = new File(ImageUtils.getRealPathFromUri(context, uri));

            // Tries four deletions in turn, each only if the one before failed: the path itself,
            // its canonical form, an app-private file with the same name, and the content provider
            // entry for uri.
            boolean deleted = file.delete();
            if (!deleted) {
                deleted = file.getCanonicalFile().delete();
                if (!deleted) {
                    deleted = context.getApplicationContext().deleteFile(file.getName());
                    if (!deleted) {
                        deleted = context.getContentResolver().delete(uri, null, null) > 0;
                    }
                }
            }
            // Only after a successful deletion does the project take the new URI returned by
            // saveImage and rewrite its row, so the stored uri matches the saved copy.
            if (deleted) {
                uri = ImageUtils.saveImage(context, getImage(), description);
                updateProject(projectStore);
            }

            ImageUtils.scanExternalStorage(context);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void setCrop(Rect crop) {
        this.crop = crop;
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public void setImage(Bitmap image) {
        this.image = image;
        if (image != null) {
            int largerDimension = image.getWidth() > image.getHeight() ? image.getWidth() : image.getHeight();
            // For example, a 1600x1200 image gives scale 2.0. The crop is reset to the full image
            // only when none is set or it has a zero right or bottom, so an existing crop survives
            // a new image.
            scale = largerDimension / (float) 800;
            if (crop == null || crop.bottom == 0 || crop.right == 0) {
                crop = new Rect(0, 0, image.getWidth() , image.getHeight());
            }
        }
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
    }

    public void setResolution(int resolution) {
        if (resolution < SaveActivity.minResolution)
            this.resolution = SaveActivity.minResolution;
        else if (resolution > SaveActivity.maxResolution)
            this.resolution = SaveActivity.maxResolution;
        else
            this.resolution = resolution;
    }

    public void setTime(int time) {

        // Clamps to the range 2000 to 10000. For example, 500 becomes 2000 and 12000 becomes
        // 10000.
        if (time < 2000)
            this.time = 2000;
        else if (time > 10000)
            this.time = 10000;
        else
            this.time = time;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Rewrites every tb_project column except id and image in this project's row. Returns the
     * number of rows changed, which is 0 if no row has this id. uri and crop must be non-null
     * here.
     */
    public synchronized int updateProject(ProjectStore projectStore) {
        SQLiteDatabase database = projectStore.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("description", getDescription());
        contentValues.put("uri",  getUri().toString());
        contentValues.put("mask", getMaskBytes());
        contentValues.put("resolution", getResolution());
        contentValues.put("time", getTime());
        contentValues.put("crop_left", getCrop().left);
        contentValues.put("crop_top", getCrop().top);
        contentValues.put("crop_right", getCrop().right);
        contentValues.put("crop_bottom", getCrop().bottom);
        contentValues.put("crop_type", getCropType());
        return database.update("tb_project", contentValues, "id = ?", new String[]{String.valueOf(getProjectId())});
    }

    /**
     * Writes p, scaled by scale, into the row matching p's id. The in-memory list is left
     * unchanged, and the return value is the number of rows changed.
     */
    public synchronized int updatePoint(ProjectStore projectStore, PointMarker p){
        PointMarker point = p.scale(scale);
        SQLiteDatabase database = projectStore.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("xInit", point.getStartX());
        contentValues.put("yInit", point.getStartY());
        contentValues.put("xFim", point.getEndX());
        contentValues.put("yFim", point.getEndY());
        contentValues.put("estatic", point.isStatic() ? 1 : 0 );
        contentValues.put("id_project", getProjectId());
        int i = database.update("tb_point", contentValues, "id = ?", new String[]{String.valueOf(point.getPointId())});
        Log.i("INFOX", "UPD " + point);
        return i;
    }

    /**
     * Crop columns are written only when a crop exists. The row id returned by insert, or -1 on
     * failure, becomes projectId.
     */
    public synchronized void insertProject(ProjectStore projectStore) {
        SQLiteDatabase database = projectStore.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("description", getDescription());
        contentValues.put("uri", getUri().toString());
        contentValues.put("mask", getMaskBytes());
        contentValues.put("resolution", getResolution());
        contentValues.put("time", getTime());
        if (getCrop() != null) {
            contentValues.put("crop_left", getCrop().left);
            contentValues.put("crop_top", getCrop().top);
            contentValues.put("crop_right", getCrop().right);
            contentValues.put("crop_bottom", getCrop().bottom);
            contentValues.put("crop_type", getCropType());
        }

        long id = database.insert("tb_project", null, contentValues);
        setProjectId(id);
    }

    /**
     * Both pIn and its scaled copy get the new row id. The copy, not pIn, is added to the list, so
     * later removal by pIn matches through the shared id in PointMarker.equals.
     */
    public synchronized void insertPoint(ProjectStore projectStore, PointMarker pIn){
        PointMarker point = pIn.scale(scale);
        SQLiteDatabase database = projectStore.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("xInit", point.getStartX());
        contentValues.put("yInit", point.getStartY());
        contentValues.put("xFim", point.getEndX());
        contentValues.put("yFim", point.getEndY());
        contentValues.put("estatic", point.isStatic() ? 1 : 0 );
        contentValues.put("id_project", getProjectId());

        long id = database.insert("tb_point", null, contentValues);
        pIn.setPointId(id);
        point.setPointId(pIn.getPointId());
        points.add(point);
        Log.i("INFOX", "ADD " + point);
    }

    public synchronized void deleteProject(ProjectStore projectStore) {
        // Empties the in-memory list through deletePoints, then deletes the project row.
        deletePoints(projectStore, points);
        SQLiteDatabase database = projectStore.getWritableDatabase();
        database.delete("tb_project", "id = ?", new String[]{String.valueOf(getProjectId())});
    }

    public synchronized void deleteProjectById(ProjectStore projectStore, long projectId) {
        // This project's own points go only when it is the one deleted.
        if (projectId == getProjectId()) {
            deletePoints(projectStore, points);
        }
        SQLiteDatabase database = projectStore.getWritableDatabase();
        // Deletes every point row of the given project id, whether or not that id is this
        // project's.
        database.delete("tb_point", "id_project = ?", new String[]{String.valueOf(projectId)});
        database.delete("tb_project", "id = ?", new String[]{String.valueOf(projectId)});
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Wraps the single marker in a list so its deletion follows the deletePoints path.
     */
    public synchronized void deletePoint(ProjectStore projectStore, PointMarker point) {
        List<PointMarker> delList = new CopyOnWriteArrayList<PointMarker>();
        delList.add(point);
        deletePoints(projectStore, delList);
    }

    /**
     * Null or empty input does nothing. List removal uses PointMarker.equals, so any marker with
     * the same start or the same non-zero id is removed. Rows are deleted by id through one IN
     * clause; for example, ids 3 and 7 give DELETE FROM tb_point WHERE id IN (3, 7);.
     */
    public synchronized void deletePoints(ProjectStore projectStore, List<PointMarker> pointsIn) {
        if (pointsIn != null && pointsIn.size() > 0) {
            points.removeAll(pointsIn);
            Long[] ids = new Long[pointsIn.size()];
            for (int i = 0; i < pointsIn.size(); i++) {
                ids[i] = pointsIn.get(i).getPointId();
            }

            SQLiteDatabase database = projectStore.getWritableDatabase();
            database.execSQL(String.format("DELETE FROM tb_point WHERE id IN (%s);", TextUtils.join(", ", ids)));
        }
    }

    public Rect getCrop() {
        return  crop;
    }

    public int getCropType() {
        return cropType;
    }

    public int getImageHeight() {
        return image != null ? image.getHeight() : 0;
    }

    public long getProjectId() {
        return projectId;
    }

    public Bitmap getImage() {
        return image;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it apply to this project.
     */
    public List<PointMarker> getPoints() {
        return points;
    }

    public Bitmap getMask() {
        return mask;
    }

    /**
     * Encodes the mask as PNG bytes through ImageUtils. Returns null when there is no mask, which
     * leaves the mask column NULL.
     */
    public byte[] getMaskBytes() {
        if (mask != null) {
            return ImageUtils.bitmapToPngBytes(mask, 0);
        }
        return null;
    }

    public int getResolution() {
        return resolution;
    }


    /**
     * Order must match the Parcel constructor. uri and crop must be non-null, because they are
     * written unconditionally. The bitmaps are not written.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(projectId);
        out.writeString(getDescription());
        out.writeString(uri.toString());
        out.writeInt(resolution);
        out.writeInt(time);
        out.writeInt(crop.left);
        out.writeInt(crop.top);
        out.writeInt(crop.right);
        out.writeInt(crop.bottom);
        out.writeInt(cropType);
        out.writeList(points);

    }

    public String getDescription() {
        return description;
    }

    public Uri getUri() {
        return uri;
    }

}
