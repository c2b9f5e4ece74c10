/*
 * Robolectric tests of the eraser screen on a photo opened from the cut screen: brush erasing and
 * repair with undo and redo, the auto eraser's colour threshold, the zoom tool, Done handing the
 * edit back, refusal of an undecodable image, the exit panel and the native ad panel. Touches go
 * straight to the EraserView, whose matrix starts as identity, so a touch's view coordinates are
 * bitmap pixels until the zoom tool moves the photo.
 */
package com.dalladex.photowaterreflection;

import static com.dalladex.photowaterreflection.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

    /**
     * Matches EraserView's starting offset: the brush acts this many pixels above the finger, so
     * touches are sent this far below the row they are meant for.
     */
    static final int OFFSET = 170;

    CutImageActivity cut;

    /** The eraser screen, opened from the cut screen with the photo (fitted from 200x150 to 320x240). */
    EraserActivity eraserFor(Screens.Colours colours) throws Exception {
        return eraserFor(colours, Bitmap.CompressFormat.PNG);
    }

    EraserActivity eraserFor(Screens.Colours colours, Bitmap.CompressFormat format) throws Exception {
        cut = cutScreen(photo(200, 150, colours, format)).get();
        cut.eraserbutton.performClick();
        return opened(cut, EraserActivity.class);
    }

    /** A horizontal stroke at bitmap row y; the finger is held the offset below it. */
    static void stroke(View view, float fromX, float toX, float y) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, y + OFFSET);
        // MOVEs fall every 10 px from fromX and reach toX only when the span is a multiple of 10,
        // as it is in every stroke here; a zero-length stroke gets a single MOVE at its point.
        for (float x = fromX; x <= toX; x += 10) {
            touch(view, MotionEvent.ACTION_MOVE, x, y + OFFSET);
        }
        touch(view, MotionEvent.ACTION_UP, toX, y + OFFSET);
    }

    static Bitmap edited(EraserActivity eraser) {
        // The view's working bitmap, which strokes change and undo and redo swap out.
        return eraser.drawingView.getBitmap();
    }

    @Test
    public void erasedStrokeComesBackThroughDone() throws Exception {
        // A JPEG photo, as the picker mostly hands in, has no alpha: the erased parts must still come back transparent.
        // Grey keeps its exact colour through JPEG.
        EraserActivity eraser = eraserFor((x, y) -> Color.GRAY, Bitmap.CompressFormat.JPEG);
        eraser.eraser.performClick();
        stroke(eraser.drawingView, 100, 200, 100);
        eraser.done.performClick();
        idle(600);
        assertEquals(16, shadowOf(eraser).getResultCode());
        assertTrue(eraser.isFinishing());
        handBack(eraser, cut);

        // Nothing is trimmed from the photo, opaque up to its edges.
        Bitmap result = shown(cut.userimageview);
        assertEquals(320, result.getWidth());
        assertEquals(240, result.getHeight());
        // Row 99 lies inside the 38 px round stroke along row 100, so it is cleared to 0; row 199
        // and column 20 lie far outside the stroke and its softened edge.
        assertEquals(0, result.getPixel(150, 99));
        assertEquals(Color.GRAY, result.getPixel(150, 199));
        assertEquals(Color.GRAY, result.getPixel(20, 99));
        assertTrue(cut.isImageCut);
    }

    @Test
    public void erasingEverythingStillComesBackThroughDone() throws Exception {
        EraserActivity eraser = eraserFor((x, y) -> Color.GREEN);
        eraser.auto_eraser.performClick();
        // A single tap is enough, since auto-erase runs when the finger lifts; on one flat colour
        // it clears every pixel, and Done still hands the result back.
        touch(eraser.drawingView, MotionEvent.ACTION_DOWN, 40, 100 + OFFSET);
        touch(eraser.drawingView, MotionEvent.ACTION_UP, 40, 100 + OFFSET);
        eraser.done.performClick();
        idle(600);
        assertEquals(16, shadowOf(eraser).getResultCode());
        handBack(eraser, cut);
        assertEquals(0, shown(cut.userimageview).getPixel(0, 0));
        assertTrue(cut.isImageCut);
    }

    @Test
    public void refusesAnUndecodableImageAndClosesCleanly() throws Exception {
        // createTempFile leaves an empty file, which does not decode as an image.
        Intent intent = new Intent().putExtra("image_Uri", Uri.fromFile(File.createTempFile("photo", ".png")).toString());
        ActivityController<EraserActivity> eraser = Robolectric.buildActivity(EraserActivity.class, intent).setup();
        assertTrue(eraser.get().isFinishing());
        assertEquals(CutImageActivityTest.EMPTY, ShadowToast.getTextOfLatestToast());
        // Destroying the screen after the refusal checks that it tears down without the image it
        // never got.
        eraser.destroy();
    }

    @Test
    public void autoEraseTakesTheConnectedColourWithinTheThreshold() throws Exception {
        // Three bands, red 100, 120 and 121: the first two lie within the threshold (20) of 100.
        EraserActivity eraser = eraserFor((x, y) -> Color.rgb(x < 100 ? 100 : x < 150 ? 120 : 121, 50, 50));
        eraser.auto_eraser.performClick();
        touch(eraser.drawingView, MotionEvent.ACTION_DOWN, 40, 100 + OFFSET);
        touch(eraser.drawingView, MotionEvent.ACTION_UP, 40, 100 + OFFSET);

        Bitmap edited = edited(eraser);
        // The photo is scaled by 1.6, so fitted x 200 comes from photo x 125 (red 120) and fitted
        // x 280 from photo x 175 (red 121); 120 is exactly 20 from the seed's 100 and is erased,
        // while 121 is 21 away and is kept.
        assertEquals(0, edited.getPixel(40, 200));
        assertEquals(0, edited.getPixel(200, 10));
        assertEquals(Color.rgb(121, 50, 50), edited.getPixel(280, 100));
    }

    @Test
    public void repairUndoAndRedo() throws Exception {
        EraserActivity eraser = eraserFor((x, y) -> Color.rgb(x, y, 90));
        int photo = eraser.OriginalImages.getPixel(150, 100);
        eraser.eraser.performClick();
        stroke(eraser.drawingView, 100, 200, 100);
        assertEquals(0, edited(eraser).getPixel(150, 100));

        // Undo brings back the copy saved when the stroke began, and redo returns the erased
        // state; the second redo changes nothing, because by then the redo list is empty.
        eraser.undo.performClick();
        assertEquals(photo, edited(eraser).getPixel(150, 100));
        eraser.redo.performClick();
        assertEquals(0, edited(eraser).getPixel(150, 100));
        eraser.redo.performClick();
        assertEquals(0, edited(eraser).getPixel(150, 100));

        // Repair paints the original photo back along the same stroke, and undoing it restores the
        // erased bitmap, not the photo.
        eraser.repair.performClick();
        stroke(eraser.drawingView, 100, 200, 100);
        assertEquals(photo, edited(eraser).getPixel(150, 100));
        eraser.undo.performClick();
        assertEquals(0, edited(eraser).getPixel(150, 100));
    }

    @Test
    public void zoomToolMovesWithoutEditing() throws Exception {
        EraserActivity eraser = eraserFor((x, y) -> Color.GREEN);
        // The screen starts in the zoom tool: this drag moves the photo 100 px right.
        stroke(eraser.drawingView, 50, 150, 100);
        assertTrue(edited(eraser).sameAs(eraser.OriginalImages));
        assertTrue(eraser.drawingView.UndoArray.isEmpty());

        eraser.eraser.performClick();
        // After the 100 px move, view x 200 maps back to bitmap x 100, so the stroke clears (100,
        // 100) while (200, 100) stays green.
        stroke(eraser.drawingView, 200, 200, 100);
        assertEquals(0, edited(eraser).getPixel(100, 100));
        assertEquals(Color.GREEN, edited(eraser).getPixel(200, 100));
    }

    @Test
    public void backShowsTheExitPanel() throws Exception {
        EraserActivity eraser = eraserFor((x, y) -> Color.GREEN);
        exitPanel(eraser, eraser.exit_dialogBox, eraser.no, eraser.yes);
    }

    @Test
    public void nativeAdPanel() throws Exception {
        EraserActivity eraser = eraserFor((x, y) -> Color.GREEN);
        // Online, no ad is served: the panel stays hidden.
        eraser.ad.performClick();
        assertEquals(View.INVISIBLE, eraser.admobNativeShow.getVisibility());
        assertFalse(eraser.isAdloaded);

        final Drawable icon = new ColorDrawable(Color.MAGENTA);
        AdLoader.handInNativeAd(new UnifiedNativeAd() {
            public String getHeadline() { return "Lake photos"; }
            public NativeAd.Image getIcon() { return new NativeAd.Image() { public Drawable getDrawable() { return icon; } }; }
            public void destroy() { }
        });
        eraser.ad.performClick();
        FrameLayout placeholder = eraser.findViewById(R.id.fl_adplaceholder);
        assertEquals("Lake photos", ((TextView) placeholder.findViewById(R.id.ad_headline)).getText().toString());
        // The first click after the ad is handed in fills the panel and puts the ad's icon on the
        // ad button but leaves the panel hidden; the clicks after it toggle the panel.
        assertSame(icon, eraser.ad.getDrawable());
        assertEquals(View.INVISIBLE, eraser.admobNativeShow.getVisibility());

        eraser.ad.performClick();
        assertEquals(View.VISIBLE, eraser.admobNativeShow.getVisibility());
        eraser.ad.performClick();
        assertEquals(View.INVISIBLE, eraser.admobNativeShow.getVisibility());
        // Hiding loads again, and with no ad served that load fails.
        assertFalse(eraser.isAdloaded);
        eraser.close.performClick();
        assertEquals(View.INVISIBLE, eraser.admobNativeShow.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) eraser.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the click shows a connection toast instead of the panel.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        eraser.ad.performClick();
        assertEquals("Please connect to internet", ShadowToast.getTextOfLatestToast());
    }
}
