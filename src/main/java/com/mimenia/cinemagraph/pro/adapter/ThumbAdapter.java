/*
 * Shows project thumbnails only, with rounded corners, pairing the uri and the Project at each
 * index. A tap reports the project id to the listener and stores it under "projectId" in the app's
 * preference file, just as ProjectAdapter does, but without naming, renaming or deleting.
 */
package com.mimenia.cinemagraph.pro.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.mimenia.cinemagraph.pro.R;
import com.mimenia.cinemagraph.pro.model.Project;

import java.util.ArrayList;
import java.util.List;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbViewHolder> {
    /**
     * Kept parallel to projects; here the row count comes from projects, so uris must be at least
     * as long.
     */
    private List<Uri> uris = new ArrayList<>();
    private List<Project> projects = new ArrayList<>();
    OnThumbClickListener listener;
    private Context context;

    public ThumbAdapter(List<Uri> uris, List<Project> projectList, Context context, OnThumbClickListener listener) {
        this.context = context;
        this.uris = uris;
        this.projects=projectList;
        this.listener = listener;
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.project_item_2, parent, false);
        ThumbViewHolder viewHolder = new ThumbViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return projects.size();
    }

    @Override
    public void onBindViewHolder(ThumbViewHolder holder,int position) {
        // Preferences are opened on every bind, and the editor is captured by this row's click
        // listener.
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        final Project project = projects.get(position);
        final Uri uri = uris.get(position);
        // Requests a 500 by 500 pixel target size, then RoundedCorners rounds the loaded image's
        // corners with a radius of 15 pixels.
        RequestBuilder<Drawable> up = Glide.with(context).load(uri).override(500, 500);
        RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(15));
        up.apply(requestOptions).into(holder.thumb);
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onThumbClick(view, project.getProjectId());
                // The listener is called first; commit then writes the id synchronously.
                editor.putLong("projectId", project.getProjectId());
                editor.commit();

            }
        });

    }


    public interface OnThumbClickListener {
        void onThumbClick(View view, long projectId);
    }

    class ThumbViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.video_thum);
        }
    }
}
