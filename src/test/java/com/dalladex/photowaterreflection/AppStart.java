package com.dalladex.photowaterreflection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app from the manifest's launcher entry, answers its photo picker with the file named
 * by -Dphoto and writes the cut screen to target/cut-screen.png. Run it alone (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The launcher, its pick answered with the photo, and the cut screen it opens. */
    static CutImageActivity start(File photo) {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalladex.photowaterreflection");
        Activity launcher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cut = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(CutImageActivity.class, cut).setup().get();
    }

    @Test
    public void writeCutScreen() throws Exception {
        View screen = start(new File(System.getProperty("photo"))).getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File out = new File("target/cut-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Cut screen written to " + out.getAbsolutePath());
    }
}
