/*
 * Checks that the capture button in DisplayActivity writes one PNG of the video surface into the
 * MediaStore folder named after the DVR entry. The GL thread does not run under Robolectric, so
 * the test reaches the private renderer by reflection and calls its surface and frame callbacks by
 * hand. One frame is drawn before the click to show that drawing alone saves nothing. Two frames
 * are drawn after the click, and exactly one file must then appear, with the surface's width and
 * height.
 */
package kr.co.calmerel.aViewer;

import static kr.co.calmerel.aViewer.Steps.PASSWORD;
import static kr.co.calmerel.aViewer.Steps.USER;
import static kr.co.calmerel.aViewer.Steps.display;
import static kr.co.calmerel.aViewer.Steps.entry;
import static kr.co.calmerel.aViewer.Steps.text;
import static kr.co.calmerel.aViewer.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;

import com.dam.cctv.viewer.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import viewer.GLRenderer;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    @Rule
    public final DvrRule dvrRule = new DvrRule();

    /** The files of the pictures saved in that MediaStore folder. */
    private static List<String> pictures(String folder) {
        // Scans every external image row and keeps only those whose RELATIVE_PATH equals the
        // folder exactly, trailing slash included; the try block closes the cursor.
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (folder.equals(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)))) {
                    paths.add(cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
                }
            }
        }
        return paths;
    }

    @Test
    public void captureSavesAPictureOfTheScreenOnTheNextFrame() throws Exception {
        DisplayActivity activity = dvrRule.open(display(entry("Office", dvrRule.port, USER, PASSWORD), 0));
        // 39031 is the id LiveViewTest reaches as OSD_TEXT + 1, the second tile's name, so the
        // wait ends once the channel names have arrived from the DVR.
        waitFor("the channel names", () -> text(activity, 39031).equals("Parking"));
        Field field = DisplayActivity.class.getDeclaredField("renderer");
        field.setAccessible(true);
        GLRenderer renderer = (GLRenderer) field.get(activity);
        // what the GL thread would do, which does not run under Robolectric
        View surface = activity.findViewById(R.id.surfaceView);
        // The size is taken from the laid-out view so the saved bitmap can be compared against it.
        int width = surface.getWidth(), height = surface.getHeight();
        assertTrue(width > 0 && height > 0);
        renderer.onSurfaceChanged(null, width, height);
        renderer.onDrawFrame(null);
        // The last path segment is the entry name passed to display above.
        String folder = "Pictures/DVR Viewer/Office/";
        assertEquals(0, pictures(folder).size());

        activity.findViewById(R.id.btn_capture_port).performClick();
        assertEquals(activity.getString(R.string.str_captured), ShadowToast.getTextOfLatestToast());
        // Two frames after one click still yield one file, so a capture request is used up by a
        // single frame and is not repeated.
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        List<String> saved = pictures(folder);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).endsWith(".png"));
        Bitmap picture = BitmapFactory.decodeFile(saved.get(0));
        assertEquals(width, picture.getWidth());
        assertEquals(height, picture.getHeight());
    }
}
