/*
 * Builds a PNG in a temporary folder and opens ImageEditorActivity on it. The test then taps
 * through rotate, crop and the toolbar confirmations, and reads the result the activity set for
 * its caller. Native graphics mode makes Bitmap drawing, PNG encoding and decoding real, so the
 * saved file's aspect ratio and pixel colours can be measured.
 */
package com.selrovel.android.occ.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.selrovel.android.occ.activity.ImageEditorActivity;
import com.selrovel.android.occ.host.Host;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Edit a photo (rotate, crop to 16:9, save) and hand the edited file back, as the photo screens open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Host host;

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void rotatesCropsToSixteenByNineAndHandsTheFileBack() throws Exception {
        File picture = folder.newFile("auto.png");
        // A 400×300 picture, blue with its left 200 columns painted red, so a rotation shows up as
        // a change in where the red lies.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(0, 0, 200, 300, red);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the pixels written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host = Host.startWith(ImageEditorActivity.class,
                ImageEditorActivity.intentTo(RuntimeEnvironment.getApplication(), picture));
        // The editor activity is kept so its result code and intent can be read from this same
        // activity after the taps.
        Activity editor = host.activity();

        // The taps follow the editing flow: open rotate, apply one rotation, confirm, open crop,
        // confirm, then a last toolbar tap after which the result must be set.
        host.tap("btnRotate");
        host.tap("btnActionRotate");
        host.tap("toolbarButton");
        host.tap("btnCrop");
        host.tap("toolbarButton");
        host.tap("toolbarButton");

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String saved = shadowOf(editor).getResultIntent().getStringExtra(ImageEditorActivity.RESULT_FILE);
        assertNotNull(saved);
        Bitmap edited = BitmapFactory.decodeFile(saved);
        assertNotNull(edited);
        // Rotating 400×300 gives 300×400, and the crop must then bring width divided by height to
        // 16/9, about 1.778, within 0.05.
        assertEquals(16f / 9f, edited.getWidth() / (float) edited.getHeight(), 0.05f);
        // Turned by 90° clockwise, the red left half is on top.
        assertTrue(Color.red(edited.getPixel(edited.getWidth() - 1, 0)) > 200);
    }
}
