/*
 * Reads the image named by the "image_Uri" extra through the content resolver, decodes it and
 * shows it in an ImageView set as the whole content. withReflection does all the drawing, on a new
 * bitmap twice the image's height, with the upright copy first and the flipped one after it.
 */
package com.dalladex.photowaterreflection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Shows the image that arrives under "image_Uri" with its reflection, the same image flipped
 * upside down, beneath it.
 */
public class PhotoReflectionEditorActivity extends AppCompatActivity {

    ImageView reflectionImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reflectionImageView = new ImageView(this);
        setContentView(reflectionImageView);

        InputStream image_stream = null;
        try {
            image_stream = getContentResolver().openInputStream(Uri.parse(getIntent().getStringExtra("image_Uri")));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        reflectionImageView.setImageBitmap(withReflection(BitmapFactory.decodeStream(image_stream)));
    }

    /**
     * The image on top, and below it the same image flipped upside down.
     */
    public static Bitmap withReflection(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(image, 0, 0, null);
        Matrix flip = new Matrix();
        // Scaling y by -1 and then moving down by twice the height maps y to 2h - y, so source row
        // r lands on row 2h - 1 - r: with h = 150, row 0 goes to 299 and row 149 to 150, so the
        // two copies meet at the seam.
        flip.setScale(1, -1);
        flip.postTranslate(0, height * 2);
        canvas.drawBitmap(image, flip, null);
        return result;
    }
}
