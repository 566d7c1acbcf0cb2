/*
 * Robolectric tests of the launcher and TV screens; each click is checked through the next intent
 * the shadow activity recorded, which is how the test knows what a button or row started.
 */
package com.mirerel.recovmy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeActivityTest {

    /**
     * getNextStartedActivity takes the oldest recorded intent off the queue, so the calls must
     * follow the order of the clicks.
     */
    private static String started(ShadowActivity activity) {
        return activity.getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeStartsTheScanTheGalleryAndTheStorePage() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the list lay out its row; getChildAt(0) would be null before that.
        shadowOf(getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.start_scan).performClick();
        assertEquals(ScanActivity.class.getName(), started(shadow));
        activity.findViewById(R.id.open_gallery).performClick();
        assertEquals(GalleryActivity.class.getName(), started(shadow));

        View row = ((RecyclerView) activity.findViewById(R.id.app_list)).getChildAt(0);
        assertEquals("RecovMy", ((TextView) row.findViewById(R.id.appName)).getText().toString());
        // Both the row and its install button must open the store page for this package.
        row.performClick();
        assertEquals("market://details?id=com.mirerel.recovmy", shadow.getNextStartedActivity().getDataString());
        row.findViewById(R.id.btInstall).performClick();
        assertEquals("market://details?id=com.mirerel.recovmy", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void tvShowsItsLayout() {
        TvActivity activity = Robolectric.buildActivity(TvActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The TV layout's first child must be a TextView with the app name, or the cast fails.
        assertEquals("RecovMy", ((TextView) content.getChildAt(0)).getText().toString());
    }
}
