/*
 * Robolectric tests of the cut screen: showing the picked photo, refusing unusable images, the
 * Next flow into the reflection editor, a temp file that cannot be written, portrait being
 * reapplied only while a screen is resumed, the interstitial that holds back the chosen screen,
 * and the exit panel. Photos are built with the Screens helpers, and screens opened from the cut
 * screen return their results through handBack.
 */
package com.dalladex.photowaterreflection;

import static com.dalladex.photowaterreflection.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CutImageActivityTest {

    /**
     * The toast text expected whenever a screen refuses an image; the eraser tests use it as well.
     */
    static final String EMPTY = "Image is Empty. Please Select another Image";

    @Test
    public void startShowsThePickedPhotoOnTheCutScreen() throws Exception {
        CutImageActivity cut = AppStart.start(photo(200, 150, (x, y) -> Color.rgb(x, y, 7)));
        Bitmap shown = shown(cut.userimageview);
        // The colour encodes each pixel's place, so the matching width and the pixel at (120, 30)
        // show the photo arrives neither scaled nor shifted.
        assertEquals(200, shown.getWidth());
        assertEquals(Color.rgb(120, 30, 7), shown.getPixel(120, 30));
    }

    @Test
    public void refusesAnUndecodableOrTinyImage() throws Exception {
        File text = File.createTempFile("photo", ".png");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not an image");
        }
        assertTrue(cutScreen(text).get().isFinishing());
        assertEquals(EMPTY, ShadowToast.getTextOfLatestToast());
        // Clearing the toasts keeps the second check from passing on the first toast.
        ShadowToast.reset();

        assertTrue(cutScreen(photo(5, 5, (x, y) -> Color.RED)).get().isFinishing());
        assertEquals(EMPTY, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextWaitsForACutThenOpensTheEditorWithItsReflection() throws Exception {
        // Red over the top half and blue below, so rows of the upright image and of its reflection
        // can be told apart.
        CutImageActivity cut = cutScreen(photo(200, 150, (x, y) -> y < 75 ? Color.RED : Color.BLUE)).get();
        cut.nextbutton.performClick();
        idle(2000);
        assertEquals("Please cut/erase the image in order to proceed to next screen!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cut).getNextStartedActivity());

        // An eraser Done, even with no edits, counts as the cut that Next waits for.
        cut.eraserbutton.performClick();
        EraserActivity eraser = opened(cut, EraserActivity.class);
        eraser.done.performClick();
        idle(600);
        handBack(eraser, cut);
        cut.nextbutton.performClick();
        idle(1600);

        PhotoReflectionEditorActivity editor = opened(cut, PhotoReflectionEditorActivity.class);
        Bitmap shown = shown(editor.reflectionImageView);
        int height = shown.getHeight() / 2;
        // Upright, red is at the top and blue at the last row; the reflection starts blue at the
        // seam and ends red at the bottom, because source row r lands on row 2h - 1 - r.
        assertEquals(Color.RED, shown.getPixel(10, 0));
        assertEquals(Color.BLUE, shown.getPixel(10, height - 1));
        assertEquals(Color.BLUE, shown.getPixel(10, height));
        assertEquals(Color.RED, shown.getPixel(10, 2 * height - 1));
    }

    @Test
    public void unwritableTempFileKeepsTheLastGoodImage() throws Exception {
        // A folder in the temp file's place: neither the eraser's Done nor Next can write it.
        new File(Environment.getExternalStorageDirectory(), "Reflection/Temp/temp_100.png/in-the-way").mkdirs();
        File photo = photo(200, 150, (x, y) -> Color.RED);
        CutImageActivity cut = cutScreen(photo).get();
        cut.eraserbutton.performClick();
        EraserActivity eraser = opened(cut, EraserActivity.class);
        eraser.done.performClick();
        idle(600);
        // When the eraser cannot write its file, it hands back the original photo's Uri, and the
        // editor still shows the red photo.
        assertEquals(Uri.fromFile(photo).toString(), shadowOf(eraser).getResultIntent().getStringExtra("edited_image"));
        handBack(eraser, cut);
        cut.nextbutton.performClick();
        idle(1600);

        PhotoReflectionEditorActivity editor = opened(cut, PhotoReflectionEditorActivity.class);
        assertEquals(Color.RED, shown(editor.reflectionImageView).getPixel(10, 10));
    }

    @Test
    public void pausedScreensStopReapplyingPortraitUntilResumed() throws Exception {
        ActivityController<CutImageActivity> cut = cutScreen(photo(50, 50, (x, y) -> Color.RED));
        cut.get().cutimagebutton.performClick();
        List<ActivityController<?>> screens = Arrays.asList(cut,
                Robolectric.buildActivity(CropActivity.class, shadowOf(cut.get()).getNextStartedActivity()).setup());
        // Both screens are paused before the orientation is cleared, and it is still unspecified
        // after the waits, so a paused screen does not put portrait back; within 100 ms of
        // resuming, both are sensor portrait again.
        for (ActivityController<?> screen : screens) {
            screen.pause();
        }
        Thread.sleep(400);
        for (ActivityController<?> screen : screens) {
            screen.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        Thread.sleep(700);
        for (ActivityController<?> screen : screens) {
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, screen.get().getRequestedOrientation());
            screen.resume();
        }
        Thread.sleep(100);
        for (ActivityController<?> screen : screens) {
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, screen.get().getRequestedOrientation());
        }
    }

    @Test
    public void interstitialOpensTheChosenScreenWhenClosedOrAfterTheReturnFromIt() throws Exception {
        ActivityController<CutImageActivity> controller = cutScreen(photo(50, 50, (x, y) -> Color.RED));
        CutImageActivity cut = controller.get();
        // The listener is taken before any click so that the test can play the ad's click and
        // close itself.
        AdListener listener = cut.mInterstitialAd_cutImage.getAdListener();
        cut.mInterstitialAd_cutImage.handInLoadedAd();
        cut.cutimagebutton.performClick();
        assertNull(shadowOf(cut).getNextStartedActivity());
        // While an ad is loaded, the click starts nothing, and closing the ad then opens the crop
        // screen.
        listener.onAdClosed();
        assertEquals(CropActivity.class.getName(), shadowOf(cut).getNextStartedActivity().getComponent().getClassName());

        controller.pause().resume();
        cut.mInterstitialAd_cutImage.handInLoadedAd();
        cut.eraserbutton.performClick();
        // A click on the ad before its close defers the eraser to the next resume, the return from
        // the ad; a further resume starts nothing more, so the screen opens only once.
        listener.onAdClicked();
        listener.onAdClosed();
        assertNull(shadowOf(cut).getNextStartedActivity());
        controller.pause().resume();
        assertEquals(EraserActivity.class.getName(), shadowOf(cut).getNextStartedActivity().getComponent().getClassName());
        controller.pause().resume();
        assertNull(shadowOf(cut).getNextStartedActivity());
    }

    @Test
    public void exitPanelDeletesTheTempFolderOnYes() throws Exception {
        CutImageActivity cut = cutScreen(photo(50, 50, (x, y) -> Color.RED)).get();
        File temp = new File(Environment.getExternalStorageDirectory(), "Reflection/Temp");
        temp.mkdirs();
        // The file inside the folder checks that Yes removes the folder together with its
        // contents.
        new File(temp, "temp_100.png").createNewFile();

        exitPanel(cut, cut.exit_dialogBox, cut.no, cut.yes);
        assertFalse(temp.exists());
    }
}
