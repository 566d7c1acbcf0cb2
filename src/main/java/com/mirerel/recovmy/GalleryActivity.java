/*
 * Reads the restored-photos folder once at creation, turns each file into an ImageItem with its
 * path and byte length, and hands the list, sorted by path, to ImageGridAdapter in a three-column
 * grid. The activity passes itself to the adapter and exposes its toolbars and check box as public
 * fields, so selection changes made in the adapter can reach them, while the check box's clicks
 * flow back into the adapter's selectAll. The Up arrow finishes the screen.
 */
package com.mirerel.recovmy;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerel.recovmy.adapter.ImageGridAdapter;
import com.mirerel.recovmy.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the photos that the scan screen restored into RecovMy_photos. ImageGridAdapter switches
 * between the two toolbars when its selection mode starts and ends.
 */
public class GalleryActivity extends AppCompatActivity {

    /**
     * Public so the adapter, which is handed this activity, and the tests can reach them.
     */
    public Toolbar toolbar;
    public Toolbar selectionToolbar;
    public CheckBox selectionCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        toolbar = findViewById(R.id.toolbar);
        selectionToolbar = findViewById(R.id.selection_toolbar);
        selectionCheckBox = findViewById(R.id.selection_check_box);
        // Must come before getSupportActionBar, which returns null until a toolbar has been set.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same folder that ScanActivity's RestoreTask writes to.
        File folder = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? new File(Environment.getExternalStorageDirectory(), "RecovMy_photos")
                : new File(getExternalFilesDir(null), "RecovMy_photos");
        ArrayList<ImageItem> images = new ArrayList<>();
        // Null when the folder does not exist yet, as before any restore, or cannot be listed; the
        // grid is then empty.
        File[] files = folder.listFiles();
        if (files != null) {
            // Files sort by path, so a0.png, b0.png and c0.png land at positions 0, 1 and 2.
            Arrays.sort(files);
            for (File f : files) {
                images.add(new ImageItem(f.getPath(), f.length()));
            }
        }

        final ImageGridAdapter adapter = new ImageGridAdapter(images, this);
        RecyclerView grid = findViewById(R.id.gallery_list);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(adapter);

        // A click listener, since the adapter's own setChecked(false) must not clear the selection.
        selectionCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.selectAll(selectionCheckBox.isChecked());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
