/*
 * Drives the project list screen against a real ProjectStore database. setUp stores two projects,
 * one with a set description and one with two points, and each test opens the grid through
 * openGrid before acting on rows by adapter position. chooseMenuItem taps a row's option button
 * and then fires the popup's item listener directly with the real menu item. Results are checked
 * both on screen and by querying tb_project and tb_point, so the tests cover what the activity
 * writes as well as what it shows.
 */
package com.mimenia.cinemagraph.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimenia.cinemagraph.pro.db.ProjectStore;
import com.mimenia.cinemagraph.pro.model.PointMarker;
import com.mimenia.cinemagraph.pro.model.Project;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProjectListActivityTest {
    private ProjectStore store;
    /**
     * Saved first and then described as "Sunset", so it is the older project, row 1 in the grid.
     */
    private Project named;
    /**
     * Saved second, keeps the image base name as its description and holds two points; it is row
     * 0, the row that rename and delete act on.
     */
    private Project unnamed;

    @Before
    public void setUp() throws Exception {
        // Must come before getInstance: reset clears the store singleton, so this test gets a new
        // helper rather than one left from an earlier test.
        TestSupport.reset();
        store = ProjectStore.getInstance(TestSupport.app());
        named = TestSupport.saveProject("first", 40, 30);
        named.setDescription("Sunset");
        // setDescription changes only the object; updateProject writes it so the list reads
        // "Sunset" from the database.
        named.updateProject(store);
        unnamed = TestSupport.saveProject("second", 30, 40);
        // One point from each constructor, so the delete test has two tb_point rows to remove.
        unnamed.insertPoint(store, new PointMarker(1, 2, 3, 4));
        unnamed.insertPoint(store, new PointMarker(5, 6, true));
    }

    private RecyclerView openGrid() {
        ProjectListActivity activity = TestSupport.start(ProjectListActivity.class);
        RecyclerView grid = activity.findViewById(R.id.recycle1);
        // The adapter is set only after the background load finishes, so wait for it, then idle so
        // the rows lay out and the progress bar is hidden.
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        TestSupport.idle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        return grid;
    }

    private View row(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out; both rows
        // fit here, so no scrolling is needed.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private void chooseMenuItem(View row, int itemId) {
        row.findViewById(R.id.option).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Same effect as tapping the item, without showing the popup: the listener gets the real
        // MenuItem looked up by id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    private String storedDescription(long id) {
        // Reads the description straight from tb_project, so the check does not depend on what the
        // row shows.
        return DatabaseUtils.stringForQuery(store.getReadableDatabase(),
                "SELECT description FROM tb_project WHERE id = ?", new String[]{String.valueOf(id)});
    }

    @Test
    public void savedProjectsShowNewestFirstWithTheirNamesAndPictures() throws Exception {
        RecyclerView grid = openGrid();
        assertEquals(2, grid.getAdapter().getItemCount());
        // Thumbnails load in the background; wait until both ImageViews have a drawable before
        // reading the rows.
        TestSupport.waitFor(() -> ((ImageView) row(grid, 0).findViewById(R.id.video_thum)).getDrawable() != null
                && ((ImageView) row(grid, 1).findViewById(R.id.video_thum)).getDrawable() != null);
        // Newest first: the unnamed project is row 0 and shows "Project_" plus its id, not its
        // stored description "second", while the set description "Sunset" shows as is.
        assertEquals("Project_" + unnamed.getProjectId(), ((TextView) row(grid, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Sunset", ((TextView) row(grid, 1).findViewById(R.id.tv_name)).getText().toString());

        row(grid, 1).findViewById(R.id.video_thum).performClick();
        // Tapping a thumbnail writes that project's id under projectId and starts
        // PictureEditActivity.
        assertEquals(named.getProjectId(), TestSupport.prefs().getLong("projectId", -1));
        assertEquals(PictureEditActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void nothingStoredLeavesTheGridEmpty() {
        // With tb_project empty the adapter is never set, so the test waits on the progress bar
        // instead.
        store.getWritableDatabase().delete("tb_project", null, null);
        ProjectListActivity activity = TestSupport.start(ProjectListActivity.class);
        TestSupport.waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull(((RecyclerView) activity.findViewById(R.id.recycle1)).getAdapter());
    }

    @Test
    public void renameStoresANonEmptyTitleOnly() throws Exception {
        RecyclerView grid = openGrid();
        View row = row(grid, 0);
        // Rename turns the row into edit mode, with the edit group visible.
        chooseMenuItem(row, R.id.action_rename);
        assertEquals(View.VISIBLE, row.findViewById(R.id.edit).getVisibility());
        EditText title = row.findViewById(R.id.edit_name);
        Button done = row.findViewById(R.id.done);

        title.setText("");
        // An empty title only shows a toast; the stored description stays "second".
        done.performClick();
        assertEquals("Title Should not be Empty", ShadowToast.getTextOfLatestToast());
        assertEquals("second", storedDescription(unnamed.getProjectId()));

        title.setText("Beach");
        done.performClick();
        assertEquals("Beach", storedDescription(unnamed.getProjectId()));
        assertEquals("Beach", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        // Opening rename again focuses the title field, so the next step starts from edit mode.
        chooseMenuItem(row, R.id.action_rename);
        assertTrue(title.isFocused());
        // the row is bound to the other project, as when it is recycled in a scroll
        grid.getAdapter().bindViewHolder(grid.findViewHolderForAdapterPosition(0), 1);
        // Binding clears edit mode: the edit group is hidden, the name shows again, and it shows
        // the newly bound project's description.
        assertEquals(View.GONE, row.findViewById(R.id.edit).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_name).getVisibility());
        assertEquals("Sunset", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void deleteRemovesTheProjectAndItsPoints() throws Exception {
        RecyclerView grid = openGrid();
        // Row 0 is the unnamed project; deleting it removes its tb_project row and both of its
        // points, and leaves the named project.
        chooseMenuItem(row(grid, 0), R.id.action_delete);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(0, DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "tb_project", "id = ?",
                new String[]{String.valueOf(unnamed.getProjectId())}));
        assertEquals(0, DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "tb_point"));
        assertEquals(1, DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "tb_project"));
    }
}
