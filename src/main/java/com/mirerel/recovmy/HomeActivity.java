/*
 * Wires the two buttons to explicit intents for ScanActivity and GalleryActivity and fills a
 * vertical list with a single AppInfo built from this app's launcher icon, label and package name.
 * Nothing is kept in fields; the list and its adapter live only in the view tree.
 */
package com.mirerel.recovmy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerel.recovmy.adapter.AppInfoAdapter;
import com.mirerel.recovmy.model.AppInfo;

import java.util.ArrayList;

/**
 * The launcher screen: starts a scan, opens the gallery of restored photos, and lists the apps
 * that AppInfoAdapter links to their store pages (this app's own entry).
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.start_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, ScanActivity.class));
            }
        });
        findViewById(R.id.open_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, GalleryActivity.class));
            }
        });

        ArrayList<AppInfo> apps = new ArrayList<>();
        apps.add(new AppInfo(R.drawable.ic_launcher, getString(R.string.app_name), getPackageName()));
        RecyclerView appList = findViewById(R.id.app_list);
        appList.setLayoutManager(new LinearLayoutManager(this));
        appList.setAdapter(new AppInfoAdapter(this, apps));
    }
}
