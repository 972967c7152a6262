/*
 * Displays images in a RecyclerView grid and keeps a separate list of the ones the user has
 * selected. Each bound cell loads a thumbnail, dims it (and badges it, if the config asks) when
 * its path is in the selection, and shows the file size and the pixel dimensions read from the
 * file header. A tap first asks the OnImageClickListener whether selection is allowed, then
 * removes the image from the selection or adds it. Each change to the selection is reported to the
 * OnImageSelectionListener, if one is set. setImages supplies the displayed items; the initial
 * selection comes from the constructor.
 */
package com.mimenia.cinemagraph.pro.media.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mimenia.cinemagraph.pro.R;
import com.mimenia.cinemagraph.pro.imagepicker.ui.imagepicker.ImageLoader;
import com.mimenia.cinemagraph.pro.media.listener.OnImageClickListener;
import com.mimenia.cinemagraph.pro.media.listener.OnImageSelectionListener;
import com.mimenia.cinemagraph.pro.media.model.Config;
import com.mimenia.cinemagraph.pro.media.model.SelectedImage;
import com.mimenia.cinemagraph.pro.media.ui.base.BaseListAdapter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageAdapter extends BaseListAdapter<ImageAdapter.ImageViewHolder> {
    /**
     * Width and height of the most recently bound image. readImageSize writes them and
     * onBindViewHolder reads them right after, so they hold no per-item state.
     */
    public int imageHeight;
    public int imageWidth;
    private List<SelectedImage> images = new ArrayList();
    Config config;

    /**
     * The current selection, separate from images. The constructor seeds it and selectImage,
     * deselectImage, removeSelectedImage and clearSelection change it; getSelectedImages returns
     * this list itself.
     */
    private List<SelectedImage> selectedImages = new ArrayList();

    /**
     * Consulted on every tap; its boolean result decides whether an unselected image may be added.
     */
    public OnImageClickListener selectionChecker;

    private OnImageSelectionListener selectionListener;

  public  interface SelectionCallback {
    }

  public  interface SelectionConfig {
    }

   static class ImageViewHolder extends RecyclerView.ViewHolder {
        public View alphaView;
        public FrameLayout frame;
        public ImageView thumbnail;

       TextView sizeText;
       TextView resolutionText;

       public ImageViewHolder(View view) {
            super(view);
            frame = (FrameLayout) view;
            thumbnail = view.findViewById(R.id.image_thumbnail);
            alphaView = view.findViewById(R.id.view_alpha);
         sizeText = view.findViewById(R.id.tv_size);
         resolutionText = view.findViewById(R.id.tv_resolution);
        }
    }

    public ImageAdapter(Context context, ImageLoader imageLoader, List<SelectedImage> list, OnImageClickListener imageClickListener, Config config, SelectionConfig selectionConfig, SelectionCallback selectionCallback) {
        super(context, imageLoader);
        this.selectionChecker = imageClickListener;
        this.config = config;
        // The given list is copied, so the adapter's selection does not share the caller's list
        // object.
        if (list != null && !list.isEmpty()) {
            this.selectedImages.addAll(list);
        }
    }

    /**
     * Picks the largest binary unit (a power of 1024) that does not exceed the size and formats
     * the quotient with up to two decimals. For example, 1500 bytes gives 1500/1024 = 1.46484375,
     * shown as "1.46 KB", and 1048576 gives "1 MB". Sizes under 1024, including 0 and negatives,
     * take the first branch and print in bytes.
     */
    public static String formatFileSize(long bytes) {
        double value;
        String number;
        String unit;
        if (bytes < 1024) {
            number = formatNumber((double) bytes);
            unit = " byte";
        } else if (bytes >= 1024 && bytes < 1048576) {
            value = (double) bytes;
            number = formatNumber(value / 1024);
            unit = " KB";
        } else if (bytes >= 1048576 && bytes < 1073741824) {
            value = (double) bytes;
            number = formatNumber(value / 1048576);
            unit = " MB";
        } else if (bytes >= 1073741824 && bytes < 1099511627776L) {
            value = (double) bytes;
            number = formatNumber(value / 1073741824);
            unit = " GB";
        } else if (bytes >= 1099511627776L && bytes < 1125899906842624L) {
            value = (double) bytes;
            number = formatNumber(value / 1099511627776L);
            unit = " TB";
        } else if (bytes >= 1125899906842624L && bytes < 1152921504606846976L) {
            value = (double) bytes;
            number = formatNumber(value / 1125899906842624L);
            unit = " PB";
        } else if (bytes < 1152921504606846976L) {
            number = "???";
            unit = "";
        } else {
            value = (double) bytes;
            number = formatNumber(value / 1152921504606846976L);
            unit = " EB";
        }
        return number + unit;

    }

    public static String formatNumber(double value) {
        // The pattern "#.##" keeps at most two fraction digits and drops trailing zeros, so 1.50
        // prints as "1.5" and 2.0 prints as "2".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        return decimalFormat.format(value);
    }

    private void readImageSize(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so no pixel memory is allocated; if decoding fails,
        // BitmapFactory sets the out dimensions to -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath(), options);
        imageHeight = options.outHeight;
        imageWidth = options.outWidth;
    }

    /**
     * Tests membership by path with a linear scan. deselectImage and removeSelectedImage match by
     * id instead, so an image's path and id must identify the same item.
     */
    private boolean isSelected(SelectedImage image) {
        for (SelectedImage selected : selectedImages) {
            if (selected.getPath().equals(image.getPath())) {
                return true;
            }
        }
        return false;
    }

    private void notifySelectionChanged() {
        if (this.selectionListener != null) {
            this.selectionListener.onSelectionUpdate(this.selectedImages);
        }
    }

    public void selectImage(SelectedImage image, int position) {
        // No duplicate check here; the tap handler calls this only for an image whose bound state
        // was unselected.
        this.selectedImages.add(image);
        // Rebinds the cell so the overlay and indicator show the new state before the selection
        // listener is told.
        notifyItemChanged(position);
        notifySelectionChanged();
    }

    public List<SelectedImage> getSelectedImages() {
        return selectedImages;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder imageViewHolder, final int position) {
        final SelectedImage image = images.get(position);
        final boolean isSelected = isSelected(image);
        getImageLoader().loadImage(image.getPath(), imageViewHolder.thumbnail);
        // A half-transparent overlay marks a selected cell; a fully transparent one hides the
        // overlay.
        imageViewHolder.alphaView.setAlpha(isSelected ? 0.5f : 0.0f);
        if (config.isShowSelectedIndicator()) {
            imageViewHolder.frame.setForeground(isSelected ? ContextCompat.getDrawable(getContext(), R.drawable.imagepicker_ic_selected) : null);
        }
        File file = new File(images.get(position).getPath());
        // File.length returns 0 for a missing file, which displays as "0 byte".
        imageViewHolder.sizeText.setText(formatFileSize(file.length()));
        readImageSize(Uri.fromFile(file));
        imageViewHolder.resolutionText.setText(""+imageWidth+" x "+imageHeight);
        imageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSelected is the state captured at bind time; each selection change calls
                // notifyItemChanged, which rebinds the cell and refreshes that value. The checker
                // is consulted even when deselecting, but its answer only decides whether an image
                // is added.
                boolean allowed = selectionChecker.onImageClick(view, imageViewHolder.getAdapterPosition(), isSelected);
                if (isSelected) {
                    deselectImage(image, position);
                } else if (allowed) {
                    selectImage(image, position);
                }
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ImageViewHolder(getLayoutInflater().inflate(R.layout.imagepicker_item_image, viewGroup, false));
    }

    public void clearSelection() {
        selectedImages.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void removeSelectedImage(SelectedImage image) {
        // Counts the position of the matched entry within the selection list.
        int indexOf = 0;
        Iterator<SelectedImage> it = selectedImages.iterator();
        while (it.hasNext()) {
            if (it.next().getId() == image.getId()) {
                it.remove();
                break;
            }
            indexOf++;
        }


        notifyItemChanged(indexOf);
        // The full rebind makes every cell recompute its selected state from the updated list.
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    public void deselectImage(SelectedImage image, int position) {
        Iterator<SelectedImage> it = selectedImages.iterator();
        while (it.hasNext()) {
            // Removes only the first entry with a matching id.
            if (it.next().getId() == image.getId()) {
                it.remove();
                break;
            }
        }
        notifyItemChanged(position);
        notifySelectionChanged();
    }

    public void setImages(List<SelectedImage> list) {
        // A null list leaves the displayed images unchanged but still triggers a full rebind.
        if (list != null) {
            this.images.clear();
            this.images.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setSelectionListener(OnImageSelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }
}
