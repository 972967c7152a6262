/*
 * Shows a row of crop-ratio choices, each with a Glide-loaded image from the ratios array and a
 * caption from the labels array at the same index, and marks the chosen one with a dot. A tap
 * stores the row's position as selectedIndex, tells the listener, then rebinds every row so the
 * dot moves to the tapped item.
 */
package com.mimenia.cinemagraph.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mimenia.cinemagraph.pro.R;

public class CropRatioAdapter extends RecyclerView.Adapter<CropRatioAdapter.CropRatioViewHolder> {
    /**
     * Image resources, one per row; its length alone sets the row count, so labels needs at least
     * as many entries.
     */
    int[] ratios;
    String[] labels;
    /**
     * Starts at 0, so the first ratio shows the dot before any tap.
     */
    int selectedIndex = 0;
    Context context;
    OnRatioSelectedListener listener;

    public CropRatioAdapter(Context context,int[]ratios,String[]labels,OnRatioSelectedListener listener) {
        this.context = context;
        this.ratios = ratios;
        this.labels = labels;
        this.listener = listener;
    }

    @Override
    public CropRatioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.single_item_crop_ratio, parent, false);
        CropRatioViewHolder cropRatioViewHolder = new CropRatioViewHolder(view);
        return cropRatioViewHolder;
    }

    @Override
    public int getItemCount() {
        return ratios.length;
    }

    @Override
    public void onBindViewHolder(CropRatioViewHolder holder, int position) {

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedIndex = position;
                listener.onRatioSelected(selectedIndex);
                // A full refresh is used because both the old and the new selected rows must be
                // rebound; refreshing only the tapped row would leave the previous dot visible.
                CropRatioAdapter.this.notifyDataSetChanged();
            }
        });
        // Both branches set the visibility, since a recycled view may still carry the dot from
        // another position.
        if(position==selectedIndex){
            holder.dot.setVisibility(View.VISIBLE);
        }
        else {
            holder.dot.setVisibility(View.GONE);

        }
        Glide.with(context).load(ratios[position]).into(holder.thumb);
        holder.label.setText(labels[position]);
    }

    public interface  OnRatioSelectedListener{
        void   onRatioSelected(int position);
    }
    public class CropRatioViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb,dot;
        TextView label;

        public CropRatioViewHolder(View itemView) {
            super(itemView);

            thumb = itemView.findViewById(R.id.iv_ratio);
            label = itemView.findViewById(R.id.tv_ratio);
            dot=itemView.findViewById(R.id.iv_dot);

        }
    }
}
