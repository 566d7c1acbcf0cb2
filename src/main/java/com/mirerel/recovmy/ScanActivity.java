/*
 * Scans external storage for images as soon as the screen opens, then lets the user copy chosen
 * results into a RecovMy_photos folder. ScanTask walks directories on a worker thread and sends
 * each match's path to the UI thread. The UI thread appends it to the list the grid adapter holds,
 * so that list only changes on the main thread. When the scan finishes or is cancelled, the
 * recover area appears if anything was found. The restore button hands the adapter's selected
 * items to RestoreTask, which copies each file, asks the media scanner to index it, then offers to
 * open GalleryActivity.
 */
package com.mirerel.recovmy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mirerel.recovmy.adapter.ScanResultAdapter;
import com.mirerel.recovmy.ads.AdManager;
import com.mirerel.recovmy.media.MediaScanNotifier;
import com.mirerel.recovmy.model.ScanItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ScanActivity extends AppCompatActivity {
	

    RecyclerView resultList;
    TextView scanningLabel;
    TextView foundCountText;
    /**
     * Left public so code outside this class can reach it; onCreate starts the restore button
     * disabled and half transparent.
     */
    public TextView selectedCountText;
    ProgressBar progressBar;
    ImageView cancelButton;

    LinearLayout recoverLayout;

    public Button restoreButton;
    ScanResultAdapter resultAdapter;

    /**
     * Holds the "scanned" flag: set false when a scan starts and true only when it completes
     * normally, so a cancelled scan leaves it false.
     */
    SharedPreferences prefs;

    AdView adView;


    /**
     * Walks external storage on a worker thread and hands each image it finds to the UI thread,
     * which appends it to foundFiles, the list the grid adapter shows while the scan runs.
     */
    private class ScanTask extends AsyncTask<Void, String, Long> {

        /**
         * The same list instance is handed to the adapter in onPreExecute, so adding to it and
         * calling refresh is how the grid grows during the scan.
         */
        private ArrayList<ScanItem> foundFiles;
        /**
         * Incremented on the worker thread only; the UI count comes from foundFiles.size()
         * instead.
         */
        int foundCount = 0;

        // Recursively collects every decodable image that is not one of the excluded file types
        public void scanFiles(File[] fList) {
            // A null array comes from listFilesIn for a non-directory, or from listFiles on an I/O
            // error, and is treated as an empty folder.
            if (fList == null)
                return;

            for (File f : fList) {
                // Checked per entry so cancel(true) stops the walk soon; each recursion level
                // returns in turn.
                if (isCancelled())
                    return;
                if (f.isDirectory())
                    scanFiles(listFilesIn(f.getPath()));
                else {
                    BitmapFactory.Options dimensions = new BitmapFactory.Options();
                    // Reads only the header, so no pixel memory is allocated; outHeight and
                    // outWidth stay -1 when the file can't be decoded, which is the image test.
                    dimensions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(f.getPath(), dimensions);
                    int height = dimensions.outHeight;
                    int width = dimensions.outWidth;
                    if(height!=-1 && width!=-1){

                        // The extension test is case-sensitive and runs only after decoding
                        // succeeded, so "clip.MP4" is not excluded by it.
                        if(!(f.getPath().endsWith(".exo") || f.getPath().endsWith(".mp3") || f.getPath().endsWith(".mp4") ||f.getPath().endsWith(".pdf") ||f.getPath().endsWith(".apk")
                                || f.getPath().endsWith(".txt") || f.getPath().endsWith(".doc")|| f.getPath().endsWith(".exi") || f.getPath().endsWith(".dat")|| f.getPath().endsWith(".m4a")|| f.getPath().endsWith(".json") || f.getPath().endsWith(".chck"))) {
                            // Post-increment, so the first image is published with count 0, the
                            // second with 1.
                            int progress = foundCount++;
                            // Sends "count;0" plus the path; onProgressUpdate parses only the part
                            // before ';'.
                            publishProgress(progress + ";0", f.getPath());
                            Log.e("kml_scan", "--" + progress);
                        }
                    }

                }
            }
        }

        public File[] listFilesIn(String path){
            final File folder = new File(path);
            if (folder.isDirectory())
                return folder.listFiles();
            else
                return null;
        }



        @Override
        protected Long doInBackground(Void... voids) {
            // The walk starts at the root of shared external storage and covers every folder
            // readable from there.
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();

            File[] fileArray = listFilesIn(root);
            scanFiles(fileArray);

            // The result is ignored by onPostExecute.
            return 0L;

        }


        @Override
        protected void onPreExecute() {
            // A fresh list per run, shared with the adapter created just below.
            foundFiles = new ArrayList<>();

            resultList.setLayoutManager(new GridLayoutManager(ScanActivity.this, 3));
            resultAdapter = new ScanResultAdapter(ScanActivity.this, foundFiles);
            resultList.setAdapter(resultAdapter);

            scanningLabel.setText(R.string.initializing);
            foundCountText.setText("");
            // Cleared before scanning so an unfinished scan never counts as done.
            prefs.edit().putBoolean("scanned", false).apply();
        }


        /**
         * @param values - values[0] holds the running count as "count;0", values[1] the image's path
         */
        @Override
        protected void onProgressUpdate(String... values) {
            Log.v("kml_p", "progress:" + values[0]);
            String[] p = values[0].split(";");
            // Only logged; the displayed count comes from foundFiles.size().
            int _progress = Integer.parseInt(p[0]);
            // Each new result starts unselected.
            foundFiles.add(new ScanItem(values[1], false));

            scanningLabel.setText(R.string.scanning);
            foundCountText.setText(getString(R.string.nb_files_found, foundFiles.size()));

            // Errors from refresh are logged rather than thrown, so later progress updates still
            // run.
            try {
                resultAdapter.refresh();
                Log.v("kml_pnotify", "" + _progress);
            }catch(Exception e){
                Log.v("kml_perror", e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(Long l) {
            // One last refresh and count once the walk ends normally.
            resultAdapter.refresh();
            foundCountText.setText(getString(R.string.nb_files_found, foundFiles.size()));

            scanningLabel.setText(R.string.scan_finished);
            progressBar.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            prefs.edit().putBoolean("scanned", true).apply();
            Log.v("kml", "finished");

            // The recover area is shown only when at least one file was found.
            if (foundFiles.size() > 0) {
                recoverLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancel; it shows the partial results but leaves
            // "scanned" false.
            resultAdapter.refresh();
            foundCountText.setText(getString(R.string.nb_files_found, foundFiles.size()));

            scanningLabel.setText(R.string.scan_canceled);
            progressBar.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            Log.v("kml", "canceled");

            if (foundFiles.size() > 0) {
                recoverLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Copies the selected scan results off the UI thread while a progress dialog shows the count,
     * then shows a result dialog and clears the selection.
     */
    private class RestoreTask extends AsyncTask<ArrayList<ScanItem>, Long, Long> {
        /**
         * Built when the task object is created, which happens in the restore button's click
         * handler on the UI thread.
         */
        ProgressDialog progressDialog = new ProgressDialog(ScanActivity.this);
        /**
         * Written in doInBackground and read by onProgressUpdate to show "done of total".
         */
        long totalFiles = 0;

        /**
         * The yes button closes the dialog and opens GalleryActivity; the no button only closes
         * it.
         */
        private void showResultDialog() {
            final Dialog resultDialog = new Dialog(ScanActivity.this);
            resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            resultDialog.setContentView(R.layout.result_dialog);

            AdManager.getInstance(ScanActivity.this).showDialogAd(resultDialog);

            Button yesButton = resultDialog.findViewById(R.id.p_yes);
            Button noButton = resultDialog.findViewById(R.id.p_no);

            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultDialog.dismiss();
                    Intent intent = new Intent(ScanActivity.this, GalleryActivity.class);
                    ScanActivity.this.startActivity(intent);
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultDialog.dismiss();
                }
            });

            resultDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.dialog_restoring));
            progressDialog.show();
        }

        /**
         * Name is the current time to the second followed directly by the index, so index 12 gives
         * a name ending in "_HH-mm-ss12.png"; every copy gets .png whatever its source format, and
         * Locale.US keeps the digits ASCII.
         */
        public String buildFileName(int i){
            Date date=new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
            String strDate= sdf.format(date);
            return strDate+i+".png";
        }



        @Override
        protected Long doInBackground(ArrayList<ScanItem>... params) {
            // params[0] is the adapter's selected list passed from the restore button.
            ArrayList<ScanItem> selectedFiles = params[0];
            totalFiles = selectedFiles.size();

            Log.v("kml_scan_resore", "selected:" + selectedFiles.size());

            for (int i = 0; i < selectedFiles.size(); i++) {

                File source = new File (selectedFiles.get(i).getPath());
                File destFolder = null;
                File destination = null;

                // Below Android Q the copies go to a folder at the storage root; from Q on, to the
                // app's own external files directory.
                if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.Q){
                    destFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RecovMy_photos");
                    destination = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RecovMy_photos/"+buildFileName(i));
                }
                else {
                    destFolder = new File(getExternalFilesDir(null)+ "/RecovMy_photos");
                    destination = new File(getExternalFilesDir(null)+ "/RecovMy_photos/"+buildFileName(i));
                }


                try {
                    // mkdirs creates any missing parent folders and has no effect when the folder
                    // already exists.
                    if(!destination.exists()) {
                        destFolder.mkdirs();
                    }
                    copyFile(source, destination);

                    // Broadcasts a scan request for the copied file so it can show up in media
                    // apps.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(destination);
                        intent.setData(contentUri);
                        sendBroadcast(intent);
                    }

                    // notify to update media db
                    new MediaScanNotifier(ScanActivity.this, destination);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.v("kml_debug", "error: "+e.getMessage());
                }
                // Published as i + 1, so the dialog counts 1 through totalFiles rather than from
                // 0.
                publishProgress((long) i + 1);
            }

            return 0L;
        }

        /**
         * Copies the whole source from position 0 through FileChannel.transferTo, overwriting dst;
         * both channels are closed in finally even if the copy throws.
         */
        public void copyFile (File src, File dst) throws IOException {

            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                inChannel = new FileInputStream(src).getChannel();
                outChannel = new FileOutputStream(dst).getChannel();

                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                if (inChannel != null)
                {
                    inChannel.close();
                }
                if (outChannel != null)
                {
                    outChannel.close();
                }
            }
        }



        @Override
        protected void onProgressUpdate(Long... values) {
            // Formats the number done and the total into the dialog message.
            progressDialog.setMessage(getString(R.string.dialog_restoring_var, values[0], totalFiles));
        }

        @Override
        protected void onPostExecute(Long aLong) {
            // The progress dialog closes before the result dialog opens; the selection is then
            // cleared and the grid redrawn.
            progressDialog.dismiss();
            showResultDialog();

            resultAdapter.deselectAll();
            resultAdapter.refresh();
        }
    }

    /**
     * The toolbar's up arrow goes through the same confirmation as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Back asks for confirmation first; leaving also stops a running scan and shows an
     * interstitial before finishing.
     */
    @Override
    public void onBackPressed(){
        Log.v("kml_back", "pressed");
        AlertDialog.Builder builder = new AlertDialog.Builder(ScanActivity.this);
        builder.setMessage(R.string.dialog_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Stop a running scan before leaving
                if (cancelButton.getVisibility() == View.VISIBLE) {
                    // The cancel button stays visible only while a scan runs, since both end
                    // handlers hide it; clicking it calls scanTask.cancel(true).
                    cancelButton.performClick();
                }

                AdManager.getInstance(ScanActivity.this).showInterstitial();

                ScanActivity.super.onBackPressed();

            }
        });
        // "No" does nothing beyond the dialog closing, so the user stays on the screen.
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // display dialog
        builder.create().show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        setTitle(R.string.scan_title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Initializes the ads SDK before the interstitial and banner loads below.
        MobileAds.initialize(ScanActivity.this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        AdManager.getInstance(this).loadInterstitial(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        resultList = findViewById(R.id.scan_result_list);
        scanningLabel = findViewById(R.id.scanning);
        selectedCountText = findViewById(R.id.count_selected);
        foundCountText = findViewById(R.id.nb_files_found);
        progressBar = findViewById(R.id.scan_progress);
        cancelButton = findViewById(R.id.cancel_scan);

        recoverLayout = findViewById(R.id.recover_layout);
        // Hidden until a finished or cancelled scan has found at least one file.
        recoverLayout.setVisibility(View.GONE);
        restoreButton = findViewById(R.id.restoreBtn);
        restoreButton.setEnabled(false);
        restoreButton.setAlpha(0.5f);
        restoreButton.setClickable(false);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("kml_menu", "click: "+resultAdapter.getSelectedItems().size());
                // An empty selection does nothing.
                if (resultAdapter.getSelectedItems().size() > 0) {
                    // The thread pool executor lets restore run alongside the scan instead of
                    // queuing behind it on AsyncTask's default serial executor.
                    new RestoreTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resultAdapter.getSelectedItems());
                }
            }
        });

        // The scan starts right away in onCreate; the handle is kept so the cancel button can stop
        // it.
        AsyncTask scanTask = new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the flag that scanFiles polls through isCancelled and interrupts the
                // worker; onCancelled then runs on the UI thread.
                scanTask.cancel(true);
            }
        });
        adView = findViewById(R.id.adViewScan);
        // The banner starts hidden and is passed to AdManager to load.
        adView.setVisibility(View.GONE);
        AdManager.getInstance(this).loadBanner(adView);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first so a repeated call doesn't add the menu items twice.
        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }
}
