/*
 * Before each test, three restored images of 1536, 2048 and 1572864 bytes are written into the
 * app's external files folder, which is the folder GalleryActivity reads only when the emulated
 * SDK is 29 or later; the activity is then built through setup. The tests read view holders after
 * idling the main looper and check the size labels, the Up arrow, opening an image through a
 * content URI, and long-press selection with its select-all check box.
 */
package com.mirerel.recovmy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    private GalleryActivity activity;
    private RecyclerView grid;

    /** A real PNG, padded after its end to an exact size. */
    private static void restored(String name, int size) throws IOException {
        File folder = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "RecovMy_photos");
        byte[] png = ScanActivityTest.image(Bitmap.CompressFormat.PNG, 8);
        ScanActivityTest.write(new File(folder, name), Arrays.copyOf(png, size));
    }

    @Before
    public void open() throws IOException {
        // Sizes suit 1024-based units: 1536 is 1.5 kB, 2048 is 2 kB, and 1572864 is 1.5 MB.
        restored("a0.png", 1536);
        restored("b0.png", 2048);
        restored("c0.png", 1572864);
        activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        grid = activity.findViewById(R.id.gallery_list);
    }

    private View cell(int position) {
        // Idling runs the pending layout first, since a position not laid out has no view holder
        // and the lookup would give null.
        shadowOf(getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private String selectionText() {
        return activity.selectionCheckBox.getText().toString();
    }

    @Test
    public void gridShowsEachRestoredImageWithItsSize() {
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("1.5 kB", ((TextView) cell(0).findViewById(R.id.sizeInfos)).getText().toString());
        assertEquals("2 kB", ((TextView) cell(1).findViewById(R.id.sizeInfos)).getText().toString());
        assertEquals("1.5 MB", ((TextView) cell(2).findViewById(R.id.sizeInfos)).getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOpensTheImageThroughTheFileProvider() {
        cell(1).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URI uses the app's provider authority and ends with the file name; the type comes
        // from the .png extension, and the read grant lets the viewer open it.
        assertTrue(intent.getData().toString(), intent.getData().toString().matches("content://com\\.mirerel\\.recovmy\\.provider/.+/b0\\.png"));
        assertEquals("image/png", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void longPressStartsSelectionModeUntilTheLastIsUnchecked() {
        View pending = cell(1);
        cell(0).performLongClick();
        // A press before the grid is laid out again finds no position and is ignored.
        pending.performLongClick();
        assertEquals(View.VISIBLE, activity.selectionToolbar.getVisibility());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        assertEquals("1 selected (1.5 kB)", selectionText());

        cell(1).performClick();
        // 1536 plus 2048 bytes is 3584, shown as 3.5 kB.
        assertEquals("2 selected (3.5 kB)", selectionText());
        assertEquals(View.VISIBLE, cell(1).findViewById(R.id.selected_overlay).getVisibility());

        // Checking selects all three, 1576448 bytes or about 1.503 MB, shown as 1.5 MB; unchecking
        // clears them and the total shows as a bare 0.
        activity.selectionCheckBox.performClick();
        assertEquals("3 selected (1.5 MB)", selectionText());
        activity.selectionCheckBox.performClick();
        assertEquals("0 selected (0)", selectionText());

        // Selection mode survives the cleared check box, since this tap selects the image instead
        // of opening it; unchecking it again leaves none and ends the mode.
        cell(2).performClick();
        assertEquals("1 selected (1.5 MB)", selectionText());
        cell(2).performClick();
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals(View.GONE, activity.selectionToolbar.getVisibility());
    }
}
