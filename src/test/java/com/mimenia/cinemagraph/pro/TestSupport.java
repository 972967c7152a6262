/*
 * Gives every test fresh app state and the tools to follow it. reset clears the ProjectStore
 * singleton and puts the process lifecycle back to stopped through reflection. It then registers a
 * fake media provider under the "media" authority and the lifecycle initializer. The other helpers
 * build fixtures (writeImage, saveProject), start activities (start, startNext) and advance the
 * paused main looper (idle, waitFor). nextStarted and startNext read the shadow application's
 * queue of started intents, and each call takes one entry. Tests call reset first, before anything
 * calls ProjectStore.getInstance.
 */
package com.mimenia.cinemagraph.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.mimenia.cinemagraph.pro.activity.CropActivity;
import com.mimenia.cinemagraph.pro.db.ProjectStore;
import com.mimenia.cinemagraph.pro.model.Project;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Sets each test up as the system would start the app, and follows the screens it opens.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * The device's media store, as the app uses it with legacy storage: queries give the images
     * a test puts in, inserts are recorded with their uri.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Returned for every query, whatever the uri or selection; null until a test sets it, and
         * reset puts it back to null.
         */
        public static MatrixCursor images;
        /**
         * Records each insert as uri and _data in order; reset empties it.
         */
        public static final List<String> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection, selection and sort are ignored, so a test builds the cursor with exactly
            // the columns the app reads.
            return images;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(uri + " " + values.getAsString("_data"));
            // The returned uri ends in the count so far: the first insert gets the uri plus "/1",
            // the second "/2".
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Fresh app state: a new database helper, an empty media store and the lifecycle provider
     * the manifest declares.
     */
    public static void reset() {
        try {
            // Nulling the static instance makes the next getInstance build a new helper for this
            // test's application.
            Field instance = ProjectStore.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // the process lifecycle outlives a test: back to stopped, as in a new process
            ProcessLifecycleOwner process = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
            // Started and resumed counts go back to zero, so the next activity start counts as the
            // first in the process.
            for (String counter : new String[]{"mStartedCounter", "mResumedCounter"}) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField(counter);
                field.setAccessible(true);
                field.setInt(process, 0);
            }
            // The pause and stop flags are set true to agree with the zeroed counters, as after a
            // real stop.
            for (String flag : new String[]{"mPauseSent", "mStopSent"}) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField(flag);
                field.setAccessible(true);
                field.setBoolean(process, true);
            }
            LifecycleRegistry registry = (LifecycleRegistry) process.getLifecycle();
            // ON_STOP is sent only if the registry is still at least started, so a stopped
            // registry gets no repeated event.
            if (registry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
            }
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test at once instead of leaving state from the last test.
            throw new AssertionError(e);
        }
        // Put back to true each test; NewProjectTest expects it to be true after a crop.
        CropActivity.forceReload = true;
        MediaStoreProvider.images = null;
        MediaStoreProvider.inserted.clear();
        ProviderInfo media = new ProviderInfo();
        media.authority = "media";
        // "media" is the media store's authority, so the app's media store queries and inserts
        // reach MediaStoreProvider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(media);
        // Set up again in each test, so the process lifecycle starts as it does at app start.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. This is the same file the app reads through
        // R.string.preference_file_key.
        return app().getSharedPreferences(app().getString(R.string.preference_file_key), 0);
    }

    public static void idle(long millis) {
        // Runs the main looper tasks that fall due within that much simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles the main looper until the condition holds, for background work such as AsyncTasks.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is in real time, since background threads run on the real clock. Each round
        // runs due looper tasks and then sleeps 10 ms so the threads can post their results back.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A PNG of width x height, left half red and right half blue, in the app's files folder.
     */
    public static File writeImage(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // With width 40, columns 0 to 19 are red and 20 to 39 blue; with an odd width such
                // as 5 the middle column is blue.
                bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
            }
        }
        // Named by base name only, so a second call with the same name overwrites the file.
        File file = new File(app().getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A project stored as the editor stores one: its description is the image's base name.
     */
    public static Project saveProject(String name, int width, int height) throws IOException {
        File file = writeImage(name, width, height);
        // The bitmap is decoded from the written file, and the uri is the plain file path.
        Project project = new Project(name, android.graphics.BitmapFactory.decodeFile(file.getPath()), Uri.parse(file.getPath()));
        project.insertProject(ProjectStore.getInstance(app()));
        return project;
    }

    public static <T extends Activity> T start(Class<T> type) {
        // setup takes the activity through create, start, resume and visible before returning it.
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * The next activity the app asked to start, or null.
     */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Starts the activity that the app asked for last.
     */
    @SuppressWarnings("unchecked")
    public static Activity startNext() throws ClassNotFoundException {
        Intent intent = nextStarted();
        // Null when the app asked for nothing since the last read.
        if (intent == null) {
            return null;
        }
        // The class is loaded by the component's name and built with the recorded intent, so it
        // gets that intent's extras.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
