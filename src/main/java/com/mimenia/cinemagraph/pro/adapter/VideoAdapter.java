/*
 * Lists saved video and GIF files by path, each row showing the file name, a type badge, a Glide
 * thumbnail, and share and delete buttons. Paths arrive through setPaths. The context comes from
 * the parent in onCreateViewHolder, so sharing and deleting work only once a row has been created.
 * Share scans the file with MediaScannerConnection and opens a chooser with the resulting content
 * URI; delete asks for confirmation, then drops the path from the list and deletes the file.
 * Thumbnail taps go to the listener with the row's position at tap time.
 */
package com.mimenia.cinemagraph.pro.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mimenia.cinemagraph.pro.R;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * extension, path, file and fileName are scratch values for the row being bound; they hold
     * only the values of the last row bound.
     */
    private String extension;
    private Context context;
    ArrayList<String> paths = new ArrayList<>();
    OnVideoActionListener listener;
    String path;
    File file;
    String fileName;

    public VideoAdapter(OnVideoActionListener listener ) {
        this.listener= listener;
    }

    /**
     * Shows the caller's list itself, so a row deleted here is gone from the caller's list too
     * and positions in both stay the same.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is set here rather than in the constructor; the Glide, share and delete
        // calls all use it.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_embed, parent, false);
        VideoViewHolder viewHolder = new VideoViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder,  int position) {
        // A null path leaves the row's views and listeners as they were.
        if (paths.get(position) != null) {
            // The native card and layout are hidden for every file row.
            holder.nativeCard.setVisibility(View.GONE);
            holder.nativeLayout.setVisibility(View.GONE);
            this.file = new File(paths.get(position));
            path = file.getAbsolutePath();
            // The name is the text after the last slash, and the extension starts at the last dot;
            // for example "/sdcard/a/clip.GIF" gives "clip.GIF" and ".GIF", which matches without
            // regard to case and gets the gif badge.
            fileName = path.substring(path.lastIndexOf("/") + 1);
            holder.nameText.setText(fileName);
            extension = path.substring(path.lastIndexOf("."));
            if (extension.equalsIgnoreCase(".gif")) {
                holder.logoImage.setImageResource(R.drawable.gif);
            } else {
                holder.logoImage.setImageResource(R.drawable.ic_sb_play_circle);
            }
            // Any Throwable from the Glide load is printed and swallowed, so the rest of the row
            // still binds.
            try {
                Glide.with(context).load(path).into(holder.thumb);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            // Keep this item's values; the fields are overwritten by later bindings
            final String itemPath = path;
            final String itemName = fileName;
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                       shareVideo(itemName,itemPath);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete(itemPath,position);

                }
            });
        }
    }

    public void shareVideo(final String fileName, final String path) {
        // The file is scanned first so that it has a media-store URI; the share intent is built
        // only in the completion callback, and that uri becomes EXTRA_STREAM.
        MediaScannerConnection.scanFile(context, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String scannedPath, Uri uri) {
                        Intent shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                        shareIntent.putExtra(Intent.EXTRA_TITLE, fileName);
                        // The share text is the share_msg string followed directly by the package
                        // name.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_msg) + context.getPackageName());
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_video)));
                    }
                });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView thumb,shareButton,deleteButton, logoImage;
        TextView nameText;
        CardView nativeCard;
        RelativeLayout nativeLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            thumb = itemView.findViewById(R.id.video_thum);
            shareButton = itemView.findViewById(R.id.share);
            deleteButton=itemView.findViewById(R.id.btnDelete);
            logoImage = itemView.findViewById(R.id.video_logo);
            nativeCard=itemView.findViewById(R.id.card_native);
            nativeLayout=itemView.findViewById(R.id.ly_native);
            // Only the thumbnail forwards taps to the listener, and getAdapterPosition is read at
            // tap time.
            thumb.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onItemAction(view, getAdapterPosition());
        }
    }
    /**
     * Shows a confirmation dialog with the MyDialog style; path and position come from the bind.
     * Yes removes the entry from paths, which is also the caller's list, then deletes the file; No
     * only dismisses.
     */
    public void confirmDelete(String path, int position){
        new AlertDialog.Builder(context,R.style.MyDialog)
                .setMessage("Do you really want to Delete Video?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with delete
                        paths.remove(position);
                        // The full refresh that follows rebinds the remaining rows, so the
                        // positions captured by their delete listeners match the shortened list.
                        notifyItemRemoved(position);
                        notifyDataSetChanged();
                        File file = new File(path);
                        file.delete();

                    }})

                .setNegativeButton(android.R.string.no, null).show();
    }

    public interface OnVideoActionListener {
        void onItemAction(View view, int position);
    }

}
