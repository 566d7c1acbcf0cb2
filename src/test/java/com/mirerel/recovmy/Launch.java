/*
 * It asserts nothing and fails only if building, drawing or writing throws; the picture is
 * whatever the decor view draws after setup.
 */
package com.mirerel.recovmy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: builds the launcher screen under Robolectric, draws its window into target/home.png
 * and prints that path. Run with `mvn -B test -Dtest=Launch`; the name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        View window = Robolectric.buildActivity(HomeActivity.class).setup().get().getWindow().getDecorView();
        // The bitmap takes the window's laid-out size; createBitmap throws if either side is zero.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // Relative to the working directory, so target must already exist there; FileOutputStream
        // does not create folders.
        File out = new File("target/home.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println(out);
    }
}
