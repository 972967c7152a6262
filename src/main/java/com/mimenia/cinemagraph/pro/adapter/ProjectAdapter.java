/*
 * Lists saved projects, pairing each entry of the uri list with the Project at the same index, and
 * shows a thumbnail, a name, an options menu and an inline rename area for each. The options
 * button hands off to ProjectMenuClickListener and ProjectMenuItemListener, which reach back into
 * this adapter's lists, its store and the row's views; delete removes the entry from both lists so
 * they stay aligned. Rename shows editLayout, and Done writes the new description through the
 * shared ProjectStore. Tapping the thumbnail reports the project id to the listener and saves it
 * under "projectId" in the app's preference file.
 */
package com.mimenia.cinemagraph.pro.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mimenia.cinemagraph.pro.R;
import com.mimenia.cinemagraph.pro.db.ProjectStore;
import com.mimenia.cinemagraph.pro.model.Project;

import java.util.ArrayList;
import java.util.List;

public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder> {
    /**
     * Kept parallel to projects: entry i of each list describes the same row. getItemCount uses
     * only this list's size, so projects must be at least as long.
     */
    List<Uri> uris = new ArrayList<>();
    List<Project> projects = new ArrayList<>();
    OnProjectClickListener clickListener;
    private Context context;
    /**
     * Obtained from ProjectStore.getInstance; used by Done to save renames and by the delete menu
     * item to remove projects.
     */
    ProjectStore store;

    public ProjectAdapter(List<Uri> uris, List<Project> projectList, Context context, OnProjectClickListener listener) {
        this.context = context;
        this.uris = uris;
        clickListener = listener;
        projects = projectList;
        store = ProjectStore.getInstance(context);
    }

    @Override
    public ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_item, parent, false);
        ProjectViewHolder viewHolder = new ProjectViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ProjectViewHolder holder,int position) {
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        final Project project = projects.get(position);
        final Uri uri = uris.get(position);
        String pathtoCompare = uri.toString();
        // Takes the last path segment as the file name, then the text before its first dot; for
        // example ".../clip.mp4" gives "clip".
        String file = pathtoCompare.substring(pathtoCompare.lastIndexOf("/") + 1).trim();
        String name = file.substring(0, file.indexOf("."));
        String defaultName = "Project_" + project.getProjectId();
        String desc = project.getDescription();
        // When the saved description still equals the file's base name, the project counts as
        // unnamed and is shown as "Project_" plus its id, for example "Project_7"; otherwise the
        // description itself is shown.
        if(name.equals(desc)){
            holder.nameEdit.setHint(defaultName);
            holder.nameEdit.setHintTextColor(context.getResources().getColor(R.color.trans_white));
            holder.nameText.setText(defaultName);
        }
        else {
            holder.nameEdit.setHint(desc);
            holder.nameEdit.setHintTextColor(context.getResources().getColor(R.color.trans_white));
            holder.nameText.setText(desc);
        }
        // A recycled row may still be in rename mode from another project.
        holder.editLayout.setVisibility(View.GONE);
        holder.nameText.setVisibility(View.VISIBLE);
        holder.optionButton.setVisibility(View.VISIBLE);

        // A new PopupMenu is built on every bind, so the menu and its listener always refer to the
        // project now bound to this row.
        PopupMenu menu = new PopupMenu(context, holder.optionButton);
        menu.inflate(R.menu.local_menu);
        holder.optionButton.setOnClickListener(new ProjectMenuClickListener(this, menu, project, holder));
        holder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Posted so the keyboard request runs after the focus change has been handled. It
                // runs on both gaining and losing focus, because hasFocus is not checked.
                holder.nameEdit.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(holder.nameEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        holder.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = holder.nameEdit.getText().toString();
                // Empty text is refused with a toast and the row stays in rename mode; any
                // non-empty text, including spaces only, is saved.
                if (!name.equals("")) {
                    InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Making the field unfocusable ends the edit; the rename menu item calls
                    // setFocusableInTouchMode(true) before asking for focus again.
                    holder.nameEdit.setFocusable(false);
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.optionButton.setVisibility(View.VISIBLE);
                    holder.editLayout.setVisibility(View.GONE);
                    holder.nameText.setText(name);
                    // The in-memory Project is updated first and then persisted through the shared
                    // store, so a later rebind reads the new name from getDescription.
                    project.setDescription(name);
                    project.updateProject(store);

                }
                else {
                    Toast.makeText(context, "Title Should not be Empty", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Thumbnails are requested at a 500 by 500 pixel target size, not the view's own size.
        RequestBuilder<Drawable> up = Glide.with(context).load(uri).override(500, 500);
        up.into(holder.thumb);
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onProjectClick(view, project.getProjectId());
                // The listener is called before the id is written; commit writes synchronously, so
                // "projectId" is stored by the time this handler returns.
                editor.putLong("projectId", project.getProjectId());
                editor.commit();

            }
        });

    }


    @Override
    public int getItemCount() {
        return uris.size();
    }

    public interface OnProjectClickListener {
        void onProjectClick(View view, long projectId);
    }

    /**
     * Holds one row's views; editLayout is the rename area and is shown only while nameText and
     * optionButton are hidden.
     */
    class ProjectViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView nameText;
        EditText nameEdit;
        Button optionButton;
        Button doneButton;
        LinearLayout editLayout;

        public ProjectViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.video_thum);
            nameText = itemView.findViewById(R.id.tv_name);
            nameEdit=itemView.findViewById(R.id.edit_name);
            doneButton=itemView.findViewById(R.id.done);
            optionButton=itemView.findViewById(R.id.option);
            editLayout=itemView.findViewById(R.id.edit);

        }
    }
}
