/*
 * Gives the picker's RecyclerView adapters one place to hold their context, a LayoutInflater built
 * once from that context at construction, and the shared ImageLoader. Subclasses read these
 * through the getters; none of the fields is reassigned after construction.
 */
package com.mimenia.cinemagraph.pro.media.ui.base;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.mimenia.cinemagraph.pro.imagepicker.ui.imagepicker.ImageLoader;

/**
 * Base of the picker's lists: keeps the context, its inflater and the image loader.
 */
public abstract class BaseListAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private final Context context;
    private final ImageLoader imageLoader;
    private final LayoutInflater layoutInflater;

    public BaseListAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }
}
