/*
 * Shows the selected images as thumbnails loaded with Glide and reports a tap on one to an
 * optional OnItemClickListener, along with the tapped image. Unlike the adapters that copy their
 * lists, it keeps the caller's list reference. So the view follows either a new list passed to
 * setImages, or a change to that list followed by a notify call.
 */
package com.mimenia.cinemagraph.pro.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mimenia.cinemagraph.pro.R;
import com.mimenia.cinemagraph.pro.media.model.SelectedImage;

import java.util.List;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.SelectedImageViewHolder> {
    private Context context;
    /**
     * Held by reference from the constructor or setImages; it must not be null, because
     * getItemCount reads its size.
     */
    private List<SelectedImage> images;
    public SelectedImageAdapter.OnItemClickListener listener;

   public interface OnItemClickListener {
        void onItemClick(SelectedImage selectedImage);
    }

    public class SelectedImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public SelectedImageViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
        }
    }

    public SelectedImageAdapter(Context context, List<SelectedImage> list, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.images = list;
        listener = onItemClickListener;
    }

    public void setImages(List<SelectedImage> list) {
        // Swaps in the new list without copying and rebinds every item.
        images = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    @Override
    public void onBindViewHolder(SelectedImageViewHolder selectedImageViewHolder, int position) {
        final SelectedImage selectedImage = images.get(position);
        Glide.with(context).load(selectedImage.getPath()).into(selectedImageViewHolder.image);
        selectedImageViewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional here, so with a null listener taps do nothing.
                if (listener != null) {
                    listener.onItemClick(selectedImage);
                }
            }
        });
    }

    @Override
    public SelectedImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView, while attaching the row is left to RecyclerView.
        return new SelectedImageViewHolder(layoutInflater.inflate(R.layout.image_picker_item_image_selected, viewGroup, false));
    }
}
