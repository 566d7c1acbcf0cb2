/*
 * Shows image files in a grid with their sizes and has two modes. Normally a tap opens the image
 * in another app; a long press enters a multi-selection mode in which taps toggle items. Selection
 * is stored on each ImageItem in the shared images list, and the public selectionMode flag decides
 * how clicks and binding behave. Entering or leaving selection mode swaps GalleryActivity's
 * toolbars. Each selection change rewrites the activity's selection checkbox label with the count
 * and total size of the selected items, so the activity is always cast to GalleryActivity.
 */
package com.mirerel.recovmy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mirerel.recovmy.GalleryActivity;
import com.mirerel.recovmy.R;
import com.mirerel.recovmy.model.ImageItem;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {

    /**
     * Public and replaceable through setImages; getItemCount treats null as empty, while binding,
     * selectAll and getSelectedImages index into it and so need a list.
     */
    public ArrayList<ImageItem> images;
    private Activity activity;
    /**
     * While true, taps toggle selection and the select icons are shown; while false, binding
     * clears any leftover selections.
     */
    public boolean selectionMode = false;

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        LinearLayout parentItem;
        ImageView image;
        TextView sizeText;
        LinearLayout selectedOverlay;
        LinearLayout selectIcon;
        ConstraintLayout container;

        public ImageViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.llActItem);
            // The holder is its own click and long-click listener on the container, so each
            // callback looks up its item through the current adapter position.
            container.setOnClickListener(this);
            container.setOnLongClickListener(this);
            parentItem = view.findViewById(R.id.parentItem);
            sizeText = view.findViewById(R.id.sizeInfos);
            image = view.findViewById(R.id.imgFile);
            selectedOverlay = view.findViewById(R.id.selected_overlay);
            selectIcon = view.findViewById(R.id.select_icon);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            // the item has no adapter position (e.g. it is being removed)
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }

            if(selectionMode)
            {
                // mode selection, on coche/decoche
                selectIcon.setBackgroundResource(
                        !images.get(pos).isSelected() ? R.drawable.centered_checkbox : R.drawable.centered_unchecked);
                selectedOverlay.setVisibility(images.get(pos).isSelected() ? View.INVISIBLE : View.VISIBLE );
                images.get(pos).setSelected(!images.get(pos).isSelected());
            }
            else
            {
                try {
                    // pas de selection, on ouvre
                    String mimeType = getMimeType(images.get(pos).getPath());
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);

                    // The stored path may hold %20 where a space belongs, so it is decoded before
                    // building a content URI under this provider authority; the read-grant flag
                    // lets the receiving app open it.
                    Uri possibleUri = FileProvider.getUriForFile(activity,
                            "com.mirerel.recovmy.provider",
                            new File(images.get(pos).getPath().replace("%20"," ")));
                    Log.v("kml_uri", possibleUri + " >> " + mimeType + " >> " + images.get(pos).getPath());
                    intent.setDataAndType(possibleUri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Log.v("kml_uriii", Uri.parse("file://" + images.get(pos).getPath().replace(" ", "%20")) + " -- " + mimeType);
                    activity.startActivity(intent);
                }
                catch (Exception ex)
                {
                    // A failure to build the URI or to find an app for the intent is only logged,
                    // so the tap then shows nothing.
                    Log.v("kml_uri", ex.getMessage() + "");
                }
            }

            // Deselecting the last item leaves selection mode; the full rebind hides every select
            // icon and clears flags, and the normal toolbar returns.
            if(getSelectedImages().size() == 0 && selectionMode )
            {
                selectionMode = false;
                notifyDataSetChanged();
                setToolbarMode(selectionMode);
            }

            ((GalleryActivity)activity).selectionCheckBox.setText(String.format(activity.getResources().getString(R.string.nb_selection_infos),
                    getSelectedImages().size(), formatSize(totalSize(getSelectedImages()))));
        }

        @Override
        public boolean onLongClick(View view) {

            int pos = getAdapterPosition();
            // the item has no adapter position (e.g. it is being removed)
            if (pos == RecyclerView.NO_POSITION) {
                return true;
            }
            // A long press always selects the pressed item, even in selection mode, rather than
            // toggling it.
            selectedOverlay.setVisibility(View.VISIBLE);
            images.get(pos).setSelected(true);
            // This is always true after the line above, so a long press always enters selection
            // mode, and the full rebind shows select icons on every cell.
            selectionMode = (getSelectedImages().size() > 0);
            notifyDataSetChanged();
            setToolbarMode(selectionMode);

            ((GalleryActivity)activity).selectionCheckBox.setText(String.format(activity.getResources().getString(R.string.nb_selection_infos),
                    getSelectedImages().size(), formatSize(totalSize(getSelectedImages()))));
            // Returning true consumes the event so no click follows the long press.
            return true;
        }
    }

    public ImageGridAdapter(ArrayList<ImageItem> data, Activity activity) {
        this.images = data;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return (images==null)?0:images.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.img_grid_item, viewGroup, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Outside selection mode, binding any cell clears every item's flag, so leftover
        // selections vanish on the first rebind after the mode ends.
        if(!selectionMode && getSelectedImages().size() > 0)
        {
            for(int i=0; i<images.size(); i++)
            {
                if(images.get(i).isSelected())
                    images.get(i).setSelected(false);
            }
        }
        // Each view's state is set on every bind because holders are recycled across positions.
        holder.sizeText.setVisibility(View.VISIBLE);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide loads the file path asynchronously into the recycled ImageView and replaces any
        // request a previous binding left on it.
        Glide.with(activity)
                .load(images.get(position).getPath())
                .into(holder.image);
        holder.sizeText.setText(formatSize(images.get(position).getSize()));
        holder.selectedOverlay.setVisibility(images.get(position).isSelected() ? View.VISIBLE : View.INVISIBLE );
        holder.selectIcon.setVisibility(!selectionMode ? View.INVISIBLE : View.VISIBLE);
        holder.selectIcon.setBackgroundResource(images.get(position).isSelected()
                ? R.drawable.centered_checkbox : R.drawable.centered_unchecked);
    }

    /**
     * Replaces the list without notifying, so the grid shows it only after the caller calls a
     * notify method.
     */
    public void setImages(ArrayList<ImageItem> images) {
        this.images = images;
    }

    /**
     * Sets every item to the given state, refreshes the activity's count label and rebinds all
     * cells; selectionMode is left as it is.
     */
    public void selectAll(boolean select)
    {
        for(int i=0; i<images.size(); i++)
        {
            images.get(i).setSelected(select);
        }
        ((GalleryActivity)activity).selectionCheckBox.setText(String.format(activity.getResources().getString(R.string.nb_selection_infos),
                getSelectedImages().size(), formatSize(totalSize(getSelectedImages()))));
       notifyDataSetChanged();
    }

    /**
     * In selection mode the selection toolbar becomes the action bar with an empty title and its
     * checkbox unchecked; otherwise the normal toolbar is restored with its up button.
     */
    private void setToolbarMode(boolean selectionMode)
    {
        if(selectionMode)
        {
            ((GalleryActivity) activity).toolbar.setVisibility(View.GONE);
            ((GalleryActivity) activity).selectionToolbar.setVisibility(View.VISIBLE);
            ((GalleryActivity) activity).selectionToolbar.setTitle("");
            ((GalleryActivity) activity).setSupportActionBar(((GalleryActivity) activity).selectionToolbar);
            ((GalleryActivity)activity).selectionCheckBox.setChecked(false);
        }
        else
        {
            ((GalleryActivity)activity).toolbar.setVisibility(View.VISIBLE);
            ((GalleryActivity)activity).selectionToolbar.setVisibility(View.GONE);
            ((GalleryActivity) activity).setSupportActionBar(((GalleryActivity) activity).toolbar);
            ((GalleryActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Builds a new list by scanning every item, so each call costs a full pass and returns an
     * empty list when nothing is selected.
     */
    public ArrayList<ImageItem> getSelectedImages()
    {
        ArrayList<ImageItem> selectedImages = new ArrayList<>();
        for(int i=0; i<images.size(); i++)
        {
            if(images.get(i).isSelected())
            {
                selectedImages.add(images.get(i));
            }
        }
        return selectedImages;
    }

    /**
     * Sums byte sizes as a long; an empty list gives 0.
     */
    private long totalSize(ArrayList<ImageItem> images)
    {
        long total = 0;
        for (int i=0; i<images.size(); i++)
        {
            total += images.get(i).getSize();
        }
        return total;
    }

    /**
     * Picks a base-1024 unit from the logarithm. For 1536, log10(1536)/log10(1024) is about 1.06,
     * which is truncated to 1, so 1536/1024 = 1.5 is shown as "1.5 kB". Sizes of 0 or less print
     * "0" with no unit, and the units array covers groups 0 to 4.
     */
    private static String formatSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] {"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * The extension is taken from the path read as a URL; opus gets a fixed type, any other
     * extension is looked up in the platform's map, and the result is null when nothing matches.
     */
    public String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            if(extension.equals("opus"))
                type = "audio/opus";
            else
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type;
    }
}
