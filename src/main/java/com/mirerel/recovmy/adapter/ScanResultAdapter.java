/*
 * Shows scan results as image cards with checkboxes and keeps each ScanItem's selected flag in
 * step with its checkbox. Every check change, whether from the box or from tapping the card, goes
 * through one listener. That listener updates the item, then sets ScanActivity's count text and
 * the restore button's enabled state, alpha and clickability. deselectAll clears the model and the
 * activity's controls in one pass, and refresh rebinds the cards so their checkboxes show the
 * cleared state. The context must be a ScanActivity, since the listeners and deselectAll cast it.
 */
package com.mirerel.recovmy.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mirerel.recovmy.R;
import com.mirerel.recovmy.ScanActivity;
import com.mirerel.recovmy.model.ScanItem;

import java.util.ArrayList;

public class ScanResultAdapter extends RecyclerView.Adapter<ScanResultAdapter.ScanViewHolder> {

    /**
     * Held by reference, so selection flags written here are seen by whoever shares the list.
     */
    private ArrayList<ScanItem> items;
    private LayoutInflater inflater;
    private Context context;

    public class ScanViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private CheckBox checkBox;
        private CardView card;

        private ScanViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imgItem);
            checkBox = itemView.findViewById(R.id.checkItem);
            card = itemView.findViewById(R.id.cardItem);
        }
    }

    public ScanResultAdapter(Context ctx, ArrayList<ScanItem> list){
        inflater = LayoutInflater.from(ctx);
        items = list;
        this.context = ctx;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ScanViewHolder holder, int pos) {

        // A failed image load is only logged, so the card still binds its checkbox.
        try{
            Glide.with(this.context)
                    .load(items.get(pos).getPath())
                    .into(holder.icon);
        }
        catch (Exception ex)
        {
            Log.v("kml_scan_adapter", "Exception: " + ex.getMessage());
        }
        // The listener is set before the checkbox state below. So when setChecked changes a
        // recycled box, this listener fires, writes back the item's own flag and refreshes the
        // activity's count and button.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The position is read at click time rather than using pos, which can be stale
                // once items shift. The card has none while a refresh waits for its layout.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                items.get(position).setSelected(isChecked);
                // With no selection the restore button is disabled, dimmed to half alpha and made
                // unclickable; otherwise the count is shown through the nb_selection string.
                if(getSelectedItems().size() == 0)
                {
                    ((ScanActivity)context).selectedCountText.setText(
                            context.getResources()
                                    .getString(R.string.select_items));
                    ((ScanActivity)context).restoreButton.setEnabled(false);
                    ((ScanActivity)context).restoreButton.setAlpha(0.5f);
                    ((ScanActivity)context).restoreButton.setClickable(false);
                }
                else
                {
                    ((ScanActivity)context).selectedCountText.setText(
                            String.format(context.getResources()
                                    .getString(R.string.nb_selection),
                                    getSelectedItems().size()));
                    ((ScanActivity)context).restoreButton.setEnabled(true);
                    ((ScanActivity)context).restoreButton.setAlpha(1.0f);
                    ((ScanActivity)context).restoreButton.setClickable(true);
                }
            }
        });

        holder.checkBox.setChecked(items.get(pos).isSelected());

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Toggles through the checkbox rather than the item, so the listener above applies
                // the change and updates the activity.
                holder.checkBox.setChecked(!items.get(position).isSelected());
            }
        });
    }

    @Override
    public ScanViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = inflater.inflate(R.layout.scan_result_item, viewGroup, false);
        return new ScanViewHolder(v);
    }

    /**
     * Returns a fresh list built by scanning all items; it is empty when nothing is selected.
     */
    public ArrayList<ScanItem> getSelectedItems()
    {
        ArrayList<ScanItem> selectedItems = new ArrayList<>();
        for(int i=0; i<items.size(); i++)
        {
            if(items.get(i).isSelected())
            {
                selectedItems.add(items.get(i));
            }
        }

        return selectedItems;
    }

    /**
     * Rebinds every card, so the checkboxes show the items' selection.
     */
    public void refresh()
    {
        notifyDataSetChanged();
    }

    /**
     * Clears the model and resets the activity's controls directly, but does not rebind, so
     * visible checkboxes keep their state until refresh is called.
     */
    public void deselectAll()
    {
        for(int i=0; i<items.size(); i++)
        {
            items.get(i).setSelected(false);
        }
        ((ScanActivity)context).selectedCountText.setText(
                context.getResources()
                        .getString(R.string.select_items));
        ((ScanActivity)context).restoreButton.setEnabled(false);
        ((ScanActivity)context).restoreButton.setAlpha(0.5f);
        ((ScanActivity)context).restoreButton.setClickable(false);
    }
}
