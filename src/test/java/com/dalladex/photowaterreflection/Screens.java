package com.dalladex.photowaterreflection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** What the tests share: photos, the screens as the app opens them, time and touches. */
final class Screens {

    interface Colours {
        int at(int x, int y);
    }

    /** A PNG file of the given size, each pixel coloured as colours says. */
    static File photo(int width, int height, Colours colours) throws IOException {
        return photo(width, height, colours, Bitmap.CompressFormat.PNG);
    }

    /** A photo file in the given format, as a camera (JPEG) or an editor (PNG) writes it. */
    static File photo(int width, int height, Colours colours, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, colours.at(x, y));
            }
        }
        File file = File.createTempFile("photo", "." + format.name().toLowerCase());
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** The cut screen as the launcher opens it with a picked photo. */
    static ActivityController<CutImageActivity> cutScreen(File photo) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("image_Uri", Uri.fromFile(photo).toString());
        return Robolectric.buildActivity(CutImageActivity.class, intent).setup();
    }

    /** The screen that from has just started, which must be of the given class. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result that screen has set back to the cut screen that opened it. */
    static void handBack(Activity screen, CutImageActivity cut) {
        shadowOf(cut).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Back shows the exit panel, no hides it and stays, yes leaves. */
    static void exitPanel(Activity screen, View panel, View no, View yes) {
        screen.onBackPressed();
        assertEquals(View.VISIBLE, panel.getVisibility());
        no.performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        yes.performClick();
        assertTrue(screen.isFinishing());
    }

    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
