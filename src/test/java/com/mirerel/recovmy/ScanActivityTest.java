/*
 * Robolectric tests of ScanActivity over a small external storage built before each test: two real
 * images, a PNG in DCIM and a JPEG under Pictures/Trip, next to a text file and a PNG saved as
 * c.dat. AsyncTask work either runs inline or, where a test swaps the executor, is only queued in
 * pausedTasks, so the scan's background part can be held back or run by hand on its own thread. A
 * fake media provider records which files the restore sends for indexing.
 */
package com.mirerel.recovmy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.internal.os.BackgroundThread;
import com.mirerel.recovmy.model.ScanItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanActivityTest {

    private final List<Runnable> pausedTasks = new ArrayList<>();
    private File png;
    private File jpeg;

    /**
     * Encodes a blank square bitmap at quality 90; GalleryActivityTest reuses it, and under native
     * graphics mode the bytes are real encoded image data.
     */
    static byte[] image(Bitmap.CompressFormat format, int side) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    /**
     * Creates missing parent folders and overwrites any existing file; returning the file lets
     * callers keep it in a field.
     */
    static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Before
    public void storage() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        // Only these two should be found; c.dat decodes, but its extension is not one the scan
        // takes.
        png = write(new File(root, "DCIM/a.png"), image(Bitmap.CompressFormat.PNG, 8));
        jpeg = write(new File(root, "Pictures/Trip/b.jpg"), image(Bitmap.CompressFormat.JPEG, 16));
        write(new File(root, "Download/notes.txt"), "not an image".getBytes());
        write(new File(root, "Download/c.dat"), image(Bitmap.CompressFormat.PNG, 4));
        // Tasks run at once on the calling thread, so each ends on the next idle of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The list is static, so it is emptied before each test to keep one test's scans out of
        // the next.
        MediaProvider.scanned.clear();
        // Registered under the authority media, which MediaStore uses, so the scan requests sent
        // while restoring arrive in its call method.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * setup runs create, start and resume; the idle then runs posted work, so with the inline
     * executor the scan has ended on return.
     */
    private ScanActivity start() {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private View card(ScanActivity activity, int position) {
        shadowOf(getMainLooper()).idle();
        return activity.resultList.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void scanListsEveryDecodableImageOfAnAllowedType() {
        ScanActivity activity = start();

        assertEquals("2 files found", text(activity.foundCountText));
        assertEquals("Scan finished", text(activity.scanningLabel));
        assertEquals(View.VISIBLE, activity.recoverLayout.getVisibility());
        assertEquals(View.INVISIBLE, activity.cancelButton.getVisibility());
        // The scanned flag is saved to the activity's preferences when the scan finishes.
        assertTrue(activity.prefs.getBoolean("scanned", false));
        // The ads stand-in never fills the banner, so it stays hidden.
        assertEquals(View.GONE, activity.adView.getVisibility());

        card(activity, 0).performClick();
        card(activity, 1).performClick();
        // Compared as sets because the walk's order is not asserted.
        HashSet<String> found = new HashSet<>();
        for (ScanItem item : activity.resultAdapter.getSelectedItems()) {
            found.add(item.getPath());
        }
        assertEquals(new HashSet<>(Arrays.asList(png.getPath(), jpeg.getPath())), found);
    }

    @Test
    public void cancelEndsARunningScan() {
        // Tasks are only queued, never run, so the scan is still pending when cancel is pressed.
        ShadowPausedAsyncTask.overrideExecutor(pausedTasks::add);
        ScanActivity activity = start();

        activity.cancelButton.performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals("Scan canceled", text(activity.scanningLabel));
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
        assertEquals(View.INVISIBLE, activity.cancelButton.getVisibility());
        // The restore area stays hidden because the canceled scan found nothing.
        assertEquals(View.GONE, activity.recoverLayout.getVisibility());
    }

    @Test
    public void cancelMidScanStopsTheWalk() throws InterruptedException {
        ShadowPausedAsyncTask.overrideExecutor(pausedTasks::add);
        ScanActivity activity = start();
        PrintStream log = ShadowLog.stream;
        // The user cancels as the worker logs its first image.
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                // ShadowLog prints each entry as level, slash, tag, colon and message, so this
                // fires on a line tagged kml_scan.
                if (line.contains("/kml_scan: ")) activity.cancelButton.callOnClick();
            }
        };
        // The queued scan runs on a separate thread, away from the main looper, and join waits for
        // the walk to stop.
        Thread worker = new Thread(pausedTasks.get(0));
        worker.start();
        worker.join();
        // Restores the shared log stream so later tests print normally.
        ShadowLog.stream = log;
        // The worker leaves the shown list to the UI thread.
        assertEquals(0, activity.resultAdapter.getItemCount());

        shadowOf(getMainLooper()).idle();
        // One logged image means the walk stopped right after the cancel, and the count shows the
        // one image found before it.
        assertEquals(1, ShadowLog.getLogsForTag("kml_scan").size());
        assertEquals("1 files found", text(activity.foundCountText));
        assertEquals("Scan canceled", text(activity.scanningLabel));
    }

    @Test
    public void selectionDrivesTheRestoreButton() {
        ScanActivity activity = start();
        View pending = card(activity, 0);
        activity.resultAdapter.refresh();
        // Taps while the refreshed list waits for its layout find no position and change nothing.
        pending.performClick();
        pending.findViewById(R.id.checkItem).performClick();
        assertTrue(activity.resultAdapter.getSelectedItems().isEmpty());

        // A tap on the card selects it, and one selection enables the restore button.
        card(activity, 0).performClick();
        assertEquals("1 selected", text(activity.selectedCountText));
        assertTrue(activity.restoreButton.isEnabled());

        // Unchecking the box deselects it again; with nothing chosen the label reverts, and the
        // button is disabled and drawn at exactly half opacity.
        card(activity, 0).findViewById(R.id.checkItem).performClick();
        assertEquals("select items", text(activity.selectedCountText));
        assertFalse(activity.restoreButton.isEnabled());
        assertEquals(0.5f, activity.restoreButton.getAlpha(), 0f);
    }

    @Test
    public void restoreCopiesTheSelectionAndOffersTheGallery() throws IOException {
        ScanActivity activity = start();
        card(activity, 0).performClick();
        card(activity, 1).performClick();
        List<ScanItem> chosen = activity.resultAdapter.getSelectedItems();

        activity.restoreButton.performClick();
        // The progress dialog is read right after the click, before idling lets later dialogs
        // replace it as the latest.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        shadowOf(getMainLooper()).idle();
        // The restore's media scan requests are run on the framework's BackgroundThread, so that
        // looper is idled too before the provider's record is checked.
        shadowOf(BackgroundThread.get().getLooper()).idle();

        assertEquals("Restoring 2 of 2", shadowOf(progress).getMessage().toString());
        File[] copies = new File(activity.getExternalFilesDir(null), "RecovMy_photos").listFiles();
        // Names are a timestamp followed by the copy's index, so after sorting index 0 comes first
        // even within one second.
        Arrays.sort(copies);
        assertEquals(2, copies.length);
        HashSet<String> indexed = new HashSet<>();
        for (int i = 0; i < copies.length; i++) {
            // Each copy is named with a .png ending even when its source is the JPEG, and its
            // bytes must equal those of the item selected at that index.
            assertTrue(copies[i].getName(), copies[i].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d" + i + "\\.png"));
            assertArrayEquals(Files.readAllBytes(new File(chosen.get(i).getPath()).toPath()), Files.readAllBytes(copies[i].toPath()));
            indexed.add(copies[i].getCanonicalPath());
        }
        // Each copy must be sent to the media scanner under its canonical path.
        assertEquals(indexed, new HashSet<>(MediaProvider.scanned));

        // A finished restore clears the selection and unticks the cards.
        assertTrue(activity.resultAdapter.getSelectedItems().isEmpty());
        assertEquals("select items", text(activity.selectedCountText));
        assertFalse(((android.widget.CheckBox) card(activity, 0).findViewById(R.id.checkItem)).isChecked());

        Dialog result = ShadowDialog.getLatestDialog();
        // p_no only closes the result dialog; p_yes, tried on a second restore below, opens the
        // gallery.
        result.findViewById(R.id.p_no).performClick();
        assertFalse(result.isShowing());

        card(activity, 0).performClick();
        activity.restoreButton.performClick();
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.p_yes).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingAsksFirstAndStopsARunningScan() {
        ShadowPausedAsyncTask.overrideExecutor(pausedTasks::add);
        ScanActivity activity = start();

        // A full down and up of the back key asks first; the negative button keeps the screen
        // open.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming both finishes the activity and cancels the scan still queued from start.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("Scan canceled", text(activity.scanningLabel));
    }

    /** Stands in for the system's media provider and records each file it is asked to scan. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance, so the tests read the record
         * through the class.
         */
        static final List<String> scanned = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg carries the path of the file to scan; the empty Bundle gives the caller a
            // non-null result.
            scanned.add(arg);
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
