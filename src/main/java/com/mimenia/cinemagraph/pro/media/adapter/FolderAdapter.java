/*
 * Shows image folders in a RecyclerView, one row per folder, with the folder's first image as
 * thumbnail, its name and how many images it holds. setFolders copies the given list into the
 * adapter's own list and triggers a full rebind. onCreateViewHolder inflates the row layout, and
 * onBindViewHolder fills the row and forwards taps on it to the listener given to the constructor.
 * The image loader and layout inflater come from the BaseListAdapter superclass.
 */
package com.mimenia.cinemagraph.pro.media.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimenia.cinemagraph.pro.R;
import com.mimenia.cinemagraph.pro.imagepicker.ui.imagepicker.ImageLoader;
import com.mimenia.cinemagraph.pro.media.listener.OnFolderClickListener;
import com.mimenia.cinemagraph.pro.media.model.Folder;
import com.mimenia.cinemagraph.pro.media.ui.base.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseListAdapter<FolderAdapter.FolderViewHolder> {
    /**
     * Adapter-owned copy. setFolders replaces its contents rather than the reference, so later
     * changes to the caller's list do not show here.
     */
    private List<Folder> folders = new ArrayList();
    public OnFolderClickListener listener;

   static class FolderViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameText;
        public TextView countText;

        public FolderViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.image_folder_thumbnail);
            nameText = view.findViewById(R.id.text_folder_name);
            countText = view.findViewById(R.id.text_photo_count);
        }
    }

    public FolderAdapter(Context context, ImageLoader imageLoader, OnFolderClickListener folderClickListener) {
        super(context, imageLoader);
        listener = folderClickListener;
    }

    @Override
    public void onBindViewHolder(FolderViewHolder folderViewHolder, int position) {
        final Folder folder = folders.get(position);
        // Uses the folder's first image as thumbnail, so every folder passed to setFolders must
        // hold at least one image, or get(0) throws.
        getImageLoader().loadImage(folder.getImages().get(0).getPath(), folderViewHolder.thumbnail);
        folderViewHolder.nameText.setText(folder.getFolderName());
        // The count is the size of the folder's image list, made a string by concatenation; a
        // folder with three images shows "3".
        folderViewHolder.countText.setText("" + folder.getImages().size());
        folderViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener must be non-null when a row is tapped; the folder reported is the
                // one captured for this row at bind time.
                listener.onFolderClick(folder);
            }
        });
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FolderViewHolder(getLayoutInflater().inflate(R.layout.imagepicker_item_folder, viewGroup, false));
    }

    public void setFolders(List<Folder> list) {
        // A null list keeps the current folders but still refreshes the view.
        if (list != null) {
            this.folders.clear();
            this.folders.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.folders.size();
    }
}
