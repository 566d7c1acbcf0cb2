/*
 * Shows a list of apps, each with an icon and name. Tapping the install button or anywhere on the
 * row opens the store details page for that app's package. The store link is launched through the
 * hosting activity, and only when that activity is a HomeActivity or a TvActivity.
 */
package com.mirerel.recovmy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirerel.recovmy.HomeActivity;
import com.mirerel.recovmy.R;
import com.mirerel.recovmy.TvActivity;
import com.mirerel.recovmy.model.AppInfo;

import java.util.ArrayList;

/**
 * Binds a list of AppInfo held by reference, so changes made to that list appear only after a
 * notify call on this adapter.
 */
public class AppInfoAdapter extends RecyclerView.Adapter<AppInfoAdapter.AppViewHolder> {

    private LayoutInflater layoutInflater;
    private ArrayList<AppInfo> appList;
    private Activity activity;

    class AppViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name;
        private Button installButton;
        private LinearLayout itemLayout;

        private AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.appIcon);
            name = itemView.findViewById(R.id.appName);
            installButton = itemView.findViewById(R.id.btInstall);
            itemLayout = itemView.findViewById(R.id.itemLayout);
        }
    }

    /**
     * The same activity supplies the inflater here and later launches the store intents from the
     * click listeners.
     */
    public AppInfoAdapter(Activity ctx, ArrayList<AppInfo> list){
        layoutInflater = LayoutInflater.from(ctx);
        appList = list;
        activity = ctx;
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int pos) {
        // The listeners capture this item rather than the position, so a tap opens the package
        // that was shown when the row was last bound.
        final AppInfo info = appList.get(pos);
        holder.icon.setImageResource(info.getIcon());
        holder.name.setText(info.getName());

        holder.installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + info.getPackageName()));
                // Only these two activity types start the intent; with any other activity the tap
                // does nothing.
                if(activity instanceof HomeActivity)
                {
                    activity.startActivity(goToMarket);
                }
                else if(activity instanceof TvActivity)
                {
                    activity.startActivity(goToMarket);
                }
            }
        });

        // Tapping anywhere on the row has the same effect as the install button.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=" + info.getPackageName()));
                if(activity instanceof HomeActivity)
                {
                    activity.startActivity(goToMarket);
                }
                else if(activity instanceof TvActivity)
                {
                    activity.startActivity(goToMarket);
                }
            }
        });
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with attachToRoot false because RecyclerView attaches the item view itself.
        final View v = layoutInflater.inflate(R.layout.app_info_item, viewGroup, false);
        return new AppViewHolder(v);
    }
}
