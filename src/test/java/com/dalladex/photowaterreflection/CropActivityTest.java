/*
 * Robolectric tests of the crop screen, reached through the cut screen's cut button: a traced
 * outline saved and handed back, a save that cannot write its file, and the checks on an empty or
 * too short outline, reset and back. The outline helper feeds FreeCropView a DOWN, evenly spaced
 * MOVEs and an UP, so the view builds and closes its point list as it does under a finger.
 */
package com.dalladex.photowaterreflection;

import static com.dalladex.photowaterreflection.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /** Draws an outline through the given corners, count points along each side. */
    static void outline(FreeCropView view, int count, float[][] corners) {
        // Each side gets count MOVEs ending on its far corner, and the last side returns to the
        // first corner; with the view's own closing point that makes 1 + count × corners + 1
        // points, for example 26 for count 8 and three corners.
        touch(view, MotionEvent.ACTION_DOWN, corners[0][0], corners[0][1]);
        for (int c = 0; c < corners.length; c++) {
            float[] from = corners[c], to = corners[(c + 1) % corners.length];
            for (int i = 1; i <= count; i++) {
                touch(view, MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / count, from[1] + (to[1] - from[1]) * i / count);
            }
        }
        touch(view, MotionEvent.ACTION_UP, corners[0][0], corners[0][1]);
    }

    CropActivity cropFrom(CutImageActivity cut) {
        cut.cutimagebutton.performClick();
        return opened(cut, CropActivity.class);
    }

    @Test
    public void cutOutlineComesBackTrimmedToTheCutScreen() throws Exception {
        CutImageActivity cut = cutScreen(photo(200, 150, (x, y) -> Color.rgb(30, 140, 60))).get();
        CropActivity crop = cropFrom(cut);
        // The 200x150 photo is fitted to 280x210: a triangle over its top left half.
        outline(crop.freeCropView, 8, new float[][]{{10, 10}, {270, 10}, {10, 200}});
        crop.done.performClick();
        idle(1500);

        File saved = new File(Environment.getExternalStorageDirectory(), "Reflection/Temp/temp_100.png");
        assertTrue(saved.exists());
        assertEquals(View.VISIBLE, crop.crop_activity_ad_layout.getVisibility());
        assertNotNull(crop.show_out_put_image.getDrawable());
        assertTrue(crop.use_image.isClickable());

        crop.use_image.performClick();
        idle(400);
        assertTrue(crop.isFinishing());
        // The crop answers with result code 16, the same code the eraser's Done gives in its
        // tests; handBack then passes that result to the cut screen.
        assertEquals(16, shadowOf(crop).getResultCode());
        handBack(crop, cut);

        Bitmap result = shown(cut.userimageview);
        // Deep inside the outline the photo is kept; its far corner, well outside, is gone.
        int inside = result.getPixel(74, 74);
        // OR-ing in full alpha compares the colour apart from its alpha, and the next line checks
        // on its own that the alpha is close to opaque.
        assertEquals(Color.rgb(30, 140, 60), inside | 0xFF000000);
        assertTrue(Color.alpha(inside) > 0xF0);
        assertEquals(Color.TRANSPARENT, result.getPixel(result.getWidth() - 1, result.getHeight() - 1));
        assertTrue(cut.isImageCut);
    }

    @Test
    public void unwritableOutputLeavesUseImageOff() throws Exception {
        // A folder with a child in it where the PNG should go makes the save fail, so no Uri is
        // kept, Use image stays off and nothing is shown.
        new File(Environment.getExternalStorageDirectory(), "Reflection/Temp/temp_100.png/in-the-way").mkdirs();
        CropActivity crop = cropFrom(cutScreen(photo(200, 150, (x, y) -> Color.BLUE)).get());
        outline(crop.freeCropView, 8, new float[][]{{10, 10}, {270, 10}, {10, 200}});
        crop.done.performClick();
        idle(1500);
        assertNull(crop.savedImageUri);
        assertFalse(crop.use_image.isClickable());
        assertNull(crop.show_out_put_image.getDrawable());
    }

    @Test
    public void tooFewPointsAreRefusedAndResetStartsOver() throws Exception {
        CropActivity crop = cropFrom(cutScreen(photo(200, 150, (x, y) -> Color.BLUE)).get());
        crop.done.performClick();
        assertEquals("Please cut it", ShadowToast.getTextOfLatestToast());

        FreeCropView first = crop.freeCropView;
        // Count 2 gives only eight points, which the crop refuses; it then swaps in a fresh
        // FreeCropView that is empty and not closed.
        outline(first, 2, new float[][]{{10, 10}, {100, 10}, {10, 100}});
        assertTrue(first.isClosed());
        crop.done.performClick();
        assertEquals("Please cut it properly", ShadowToast.getTextOfLatestToast());
        assertNotSame(first, crop.freeCropView);
        assertTrue(crop.freeCropView.points.isEmpty());
        assertFalse(crop.freeCropView.isClosed());

        outline(crop.freeCropView, 8, new float[][]{{10, 10}, {100, 10}, {10, 100}});
        // Reset likewise drops the drawn outline and leaves a single child in Crop_it.
        crop.reset.performClick();
        assertTrue(crop.freeCropView.points.isEmpty());
        assertEquals(1, crop.Crop_it.getChildCount());

        crop.onBackPressed();
        assertTrue(crop.isFinishing());
    }
}
