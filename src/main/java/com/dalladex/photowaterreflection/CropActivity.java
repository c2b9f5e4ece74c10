/*
 * Lets the user trace a free-hand outline over a picked image and cut that region out. onCreate
 * decodes the image from the "image_Uri" extra, rejects unreadable or tiny images, and scales the
 * image to fit the screen. It then hosts a FreeCropView over a container sized to the scaled
 * bitmap. Done runs CropAction, which checks the traced points and then runs FinalImage and
 * saveImage on delayed posts, in that order. FinalImage masks and trims the image into
 * compositeImageView, and saveImage captures rootRelative to a PNG and shows a preview. Use image
 * returns the saved file URI to the caller with result code 16.
 */
package com.dalladex.photowaterreflection;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class CropActivity extends AppCompatActivity {


    /**
     * Display size in pixels; it sets the fit box for the image, the size of the mask canvas in
     * FinalImage and the preview height in saveImage.
     */
    int D_width, D_height;
    RelativeLayout Crop_it;
    ProgressBar progressBar;
    ImageView done_icon;
    TextView done_text;
    ProgressDialog progressDialog;
    Uri selectedImage;
    private Animation mShakeAnimation;
    RelativeLayout relativeLayout, closeView, view_zoom, rootRelative, exit_dialogBox, crop_activity_ad_layout;
    Button no, yes;
    ImageView show_out_put_image, image_zoom_magnifire;
    String manufacturer;
    ImageButton draw_on_image;
    Uri savedImageUri;
    ImageView show, compositeImageView;
    /**
     * Static, so it belongs to the class rather than one screen instance; after onCreate it holds
     * the screen-fitted copy, and onDestroy recycles it and sets it to null.
     */
    static Bitmap OriginalImages;
    ImageButton done, reset, rotate, CloseView;
    TextView reset_text, progress_text;
    /**
     * Created when the activity is built on the main thread, so posted runnables run on the UI
     * thread.
     */
    Handler handler = new Handler();
    FreeCropView freeCropView;
    Button use_image, crop_again;

    InterstitialAd mInterstitialAd;
    boolean isInSameActivity = true;
    Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_crop);

        manufacturer = Build.MANUFACTURER;
        System.out.println("manufacturer" + manufacturer);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Crop_it = (RelativeLayout) findViewById(R.id.crop_it);
        reset = (ImageButton) findViewById(R.id.reset);
        done = (ImageButton) findViewById(R.id.done);
        closeView = (RelativeLayout) findViewById(R.id.closeView);
        CloseView = (ImageButton) findViewById(R.id.CloseView);
        show = (ImageView) findViewById(R.id.show);

        compositeImageView = (ImageView) findViewById(R.id.our_image);

        done_icon = (ImageView) findViewById(R.id.done_icon);

        done_icon.setColorFilter(Color.WHITE);

        reset_text = (TextView) findViewById(R.id.reset_text);
        done_text = (TextView) findViewById(R.id.done_text);
        crop_activity_ad_layout = (RelativeLayout) findViewById(R.id.crop_activity_ad_layout);

        crop_activity_ad_layout.setVisibility(View.INVISIBLE);


        use_image = (Button) findViewById(R.id.use_image);
        crop_again = (Button) findViewById(R.id.crop_again);
        progress_text = (TextView) findViewById(R.id.progress_text);
        progressBar = (ProgressBar) findViewById(R.id.progressesbar);
        show_out_put_image = (ImageView) findViewById(R.id.show_out_put_image);
        // The output preview starts collapsed; saveImage gives it a height only after a successful
        // save.
        show_out_put_image.getLayoutParams().height = 0;
        rootRelative = (RelativeLayout) findViewById(R.id.rootRelative);
        rootRelative.setVisibility(View.INVISIBLE);

        image_zoom_magnifire = (ImageView) findViewById(R.id.imageview_magnifire);
        view_zoom = (RelativeLayout) findViewById(R.id.magnifire_layout);

        DisplayMetrics DW = getResources().getDisplayMetrics();
        D_width = DW.widthPixels;
        D_height = DW.heightPixels;

        float SC = getResources().getDisplayMetrics().density;
        System.out.println("************" + SC);

        // Fit box leaves 40 dp of width and 100 dp of height free; at density 2 on a 1080x1920
        // screen it is 1000x1720 pixels.
        int imageWidth = D_width - (int) (40 * SC);
        int imageHeight = D_height - (int) (SC * 100);

        // The starting intent must carry this string extra; it is parsed as a content or file URI.
        String uri = getIntent().getStringExtra("image_Uri");

        selectedImage = Uri.parse(uri);
        InputStream inputStream = null;
        OriginalImages = null;
        try {
            inputStream = getContentResolver().openInputStream(selectedImage);
            // decodeStream returns null for data it can't decode, which the next check catches
            // along with a failed open.
            OriginalImages = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (OriginalImages == null) {
            Toast.makeText(this, "Image is Empty. Please Select another Image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Images under 10 pixels on either side are refused before scaling.
        if (OriginalImages.getWidth() < 10 || OriginalImages.getHeight() < 10) {
            Toast.makeText(this, "Image is Empty. Please Select another Image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The scaled copy replaces the decoded bitmap, so every later size, point and draw works
        // in these screen-fitted pixel coordinates.
        OriginalImages = resizeImageToNewSize(OriginalImages, imageWidth, imageHeight);


        mShakeAnimation = AnimationUtils.loadAnimation(CropActivity.this, R.anim.shake_animation_ad);

        // The crop container is sized to the bitmap exactly, so touch points in FreeCropView line
        // up with bitmap pixels when FinalImage draws the image at 0,0.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) Crop_it
                .getLayoutParams();
        layoutParams.height = OriginalImages.getHeight();
        layoutParams.width = OriginalImages.getWidth();
        Crop_it.setLayoutParams(layoutParams);

        freeCropView = new FreeCropView(this, OriginalImages, image_zoom_magnifire,
                view_zoom);
        System.out.println("@@@@@ FreeCropView " + freeCropView);
        Crop_it.addView(freeCropView);


        reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // relativeLayout is one shared field holding the parent of the last tapped button;
                // its highlight background is removed 300 ms later.
                relativeLayout = (RelativeLayout) reset.getParent();
                relativeLayout.setBackgroundResource(R.drawable.selectedbuttongradient);
                Reset();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        relativeLayout.setBackgroundResource(0);
                    }
                }, 300);
            }
        });


        CloseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeView.setVisibility(View.INVISIBLE);
            }
        });
        done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                relativeLayout = (RelativeLayout) done.getParent();
                relativeLayout.setBackgroundResource(R.drawable.selectedbuttongradient);

                CropAction();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        relativeLayout.setBackgroundResource(0);
                    }
                }, 300);

            }

        });


        draw_on_image = (ImageButton) findViewById(R.id.draw_on_image);
        draw_on_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CropActivity.this, "Draw on Image ", Toast.LENGTH_SHORT).show();
            }
        });


        use_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // savedImageUri must be set by now; CropAction makes this button unclickable and
                // saveImage makes it clickable again only after a save that set the URI.
                progressDialog = ProgressDialog.show(CropActivity.this, "Please Wait", "Image is processing");

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The intent only carries the result back to the caller; it doesn't start
                        // CutImageActivity.
                        Intent returnIntent = new Intent(CropActivity.this, CutImageActivity.class);
                        returnIntent.putExtra("edited_image", savedImageUri.toString());
                        setResult(16, returnIntent);

                        crop_activity_ad_layout.setVisibility(View.INVISIBLE);
                        isInSameActivity = false;
                        mShakeAnimation.reset();
                        mShakeAnimation.cancel();
                        progressDialog.dismiss();
                        finish();

                    }
                }, 300);
            }
        });

        // Hides the result panel, discards the traced outline by rebuilding the crop view, and
        // stops the shake animation.
        crop_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop_activity_ad_layout.setVisibility(View.INVISIBLE);
                Reset();
                mShakeAnimation.reset();
                mShakeAnimation.cancel();
            }
        });


        no = (Button) findViewById(R.id.no);
        yes = (Button) findViewById(R.id.yes);
        exit_dialogBox = (RelativeLayout) findViewById(R.id.exit_layout);
        exit_dialogBox.setVisibility(View.INVISIBLE);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit_dialogBox.setVisibility(View.INVISIBLE);
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                exit_dialogBox.setVisibility(View.INVISIBLE);
                finish();
            }
        });

    }

    /**
     * Delay in milliseconds between shake restarts in mStatusChecker.
     */
    private int mInterval = 2200;
    private Handler mHandler = new Handler();

    @SuppressLint("WrongConstant")
    private void manageBlinkEffect() {
        findViewById(R.id.use_image_layout).startAnimation(mShakeAnimation);
    }


    ObjectAnimator anim = null;

    /**
     * Restarts the shake on the use image layout and posts itself again, so it keeps repeating
     * every mInterval ms until stopRepeatingTask removes the pending post.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                findViewById(R.id.use_image_layout).startAnimation(mShakeAnimation);

            } finally {
                // reschedule even if starting the animation throws
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    void startRepeatingTask() {
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * Point count picks the case: 0 only shows a hint, 1 to 10 shows a hint and resets the
     * outline, and more than 10 starts processing.
     */
    public void CropAction() {

        rootRelative.setVisibility(View.VISIBLE);
        int size = freeCropView.points.size();
        if (size == 0) {
            Toast.makeText(this, "Please cut it", Toast.LENGTH_SHORT).show();
        } else if (size <= 10) {
            Toast.makeText(this, "Please cut it properly", Toast.LENGTH_SHORT).show();
            Reset();
        } else {

            findViewById(R.id.use_image_layout).clearAnimation();

            use_image.setClickable(false);

            // Clears and collapses any earlier preview so a stale result isn't shown while the new
            // cut is built.
            show_out_put_image.setImageURI(null);
            show_out_put_image.getLayoutParams().height = 0;

            progress_text.setText("Image is processing...");
            progressBar.setVisibility(View.VISIBLE);
            crop_activity_ad_layout.setVisibility(View.VISIBLE);

            // The cut runs on the main thread after a 500 ms delay, so the progress text and bar
            // can draw first; FinalImage must fill compositeImageView before saveImage captures
            // the layout.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isClosed picks the mode: true keeps the inside of the outline, false keeps
                    // the outside.
                    boolean boolean_value = freeCropView.isClosed();
                    System.out.println("boolean_value" + boolean_value);
                    FinalImage(boolean_value);
                    saveImage();
                }
            }, 500);

        }
    }

    /**
     * Replaces the FreeCropView with a fresh one over the same bitmap, which throws the traced
     * path away, and clears the composite so nothing from the last cut stays visible.
     */
    public void Reset() {
        Crop_it.removeAllViews();
        compositeImageView.setImageBitmap(null);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) Crop_it
                .getLayoutParams();
        layoutParams.height = OriginalImages.getHeight();
        layoutParams.width = OriginalImages.getWidth();
        Crop_it.setLayoutParams(layoutParams);

        freeCropView = new FreeCropView(this, OriginalImages, image_zoom_magnifire,
                view_zoom);
        Crop_it.addView(freeCropView);
    }


    public void saveImage() {



        // This second 500 ms delay comes after FinalImage has set the composite, so the capture
        // sees the cut image; the composite is cleared only after the capture.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Bitmap b = getScreenShot();
                saveBitmap(b);
                if(savedImageUri!=null){
                    ViewGroup.LayoutParams params = show_out_put_image.getLayoutParams();
                    // Preview height is 30 percent of the screen width, for example 324 pixels on
                    // a 1080-pixel-wide display.
                    params.height=(int)(D_width*0.3);
                    show_out_put_image.setImageURI(savedImageUri);

                    progress_text.setText("Cut output image ");
                    progressBar.setVisibility(View.INVISIBLE);
                    use_image.setClickable(true);
                    manageBlinkEffect();
                }

                compositeImageView.setImageBitmap(null);
            }
        }, 500);
    }

    /**
     * Builds a display-sized canvas, draws the traced outline as a filled, blurred mask, then
     * draws the image over it with SRC_IN or SRC_OUT. The result is trimmed to its opaque bounds.
     * freeCropView.points must not be empty, which CropAction ensures by needing more than 10.
     */
    public void FinalImage(boolean KEEP_INSIDE) {
        System.out.println("ImageCrop=-=-=-=-=-");
        Bitmap resultBitmap = Bitmap.createBitmap(D_width, D_height,
                OriginalImages.getConfig());
        Canvas mCanvas = new Canvas(resultBitmap);

        Paint paint = new Paint();
        // The 40-pixel blur softens the mask edge, so the cut fades out over the border instead of
        // stopping sharply.
        BlurMaskFilter blurMask = new BlurMaskFilter(40,
                BlurMaskFilter.Blur.NORMAL);
        paint.setMaskFilter(blurMask);
        paint.setAntiAlias(true);

        Path path = new Path();
        // moveTo starts at the first point and the loop adds a line to every point, the first
        // included; the path is filled with the paint's default fill style, which closes it
        // between the last and first points.
        path.moveTo(freeCropView.points.get(0).x, freeCropView.points.get(0).y);
        for (int i = 0; i < freeCropView.points.size(); i++) {
            path.lineTo(freeCropView.points.get(i).x, freeCropView.points.get(i).y);
        }
        System.out.println("points" + freeCropView.points.size());
        mCanvas.drawPath(path, paint);

        if (KEEP_INSIDE) {
            // SRC_IN keeps image pixels only where the mask was drawn, scaled by the mask's alpha;
            // SRC_OUT keeps them only where the mask is absent.
            paint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SRC_IN));
        } else {
            paint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SRC_OUT));
        }

        mCanvas.drawBitmap(OriginalImages, 0, 0, paint);



        if (resultBitmap.getHeight()>10 && resultBitmap.getWidth()>10) {
            try {

                compositeImageView.setImageBitmap(TrimBitmap(resultBitmap));

            } catch (Exception e) {
                // TrimBitmap throws when the canvas is fully transparent, so this path hides the
                // processing panel and dismisses the dialog if one was opened.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                crop_activity_ad_layout.setVisibility(View.INVISIBLE);

                Toast.makeText(getApplicationContext(), "Please Crop it properly", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        } else {
            Toast.makeText(this, "Please crop it properly", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Rotates about the origin and lets createBitmap size the output to the rotated bounds, so 90
     * degrees turns a 200x100 bitmap into 100x200; true turns on filtering.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, true);
    }

    /**
     * Crops to the box bounded by the first column and row, scanning in from each edge, that holds
     * any non-transparent pixel. The box takes both bounds in, so opaque columns 100..299 give
     * x = 100 and width 200. If every pixel is transparent, smallX and smallY stay -1 and
     * createBitmap throws IllegalArgumentException, which FinalImage catches.
     */
    public static Bitmap TrimBitmap(Bitmap bmp) {

        // Each of the four scans reads pixels one at a time with getPixel, so a fully transparent
        // bitmap costs a full pass per scan.
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();

        int smallX = -1;
        int largeX = 0;
        int smallY = -1;
        int largeY = 0;

        System.out.println("$$$$$ entered into trim -----imageWidth"
                + imgWidth);
        System.out.println("$$$$$ entered into trim -----imageHeight"
                + imgHeight);
        // leftmost column holding a non-transparent pixel
        for (int i = 0; i < imgWidth; i++) {
            System.out.println("$$$$$ entered into for -----startWidth" + smallX);
            if (smallX != -1) {
                System.out.println("$$$$$ entered into else --->startWidth" + smallX);
                break;
            } else {
                System.out.println("$$$$$ entered into if -----startWidth" + smallX);
                for (int k = 0; k < imgHeight; k++) {
                    System.out
                            .println("$$$$$ entered into if for -----startWidth"
                                    + smallX);
                    if (bmp.getPixel(i, k) != Color.TRANSPARENT) {
                        System.out
                                .println("$$$$$ entered into for if-----startWidth"
                                        + i);
                        smallX = i;
                        break;
                    }
                }
            }
        }

        // Rightmost non-transparent column; 0 stands for not found, which does no harm because a
        // hit at column 0 is also the loop's last step.
        for (int i = imgWidth - 1; i >= 0; i--) {
            System.out.println("$$$$$ entered into for--->end width  " + largeX);
            if (largeX != 0) {
                System.out.println("$$$$$ entered into if wlse---endWidth "
                        + largeX);
                break;
            }
            System.out.println("$$$$$ entered into if---> end width " + largeX);
            for (int k = 0; k < imgHeight; k++) {
                System.out.println("$$$$$ entered into if for end width--->"
                        + largeX);
                if (bmp.getPixel(i, k) != Color.TRANSPARENT) {
                    System.out
                            .println("$$$$$ entered into for if end width--->"
                                    + i);
                    largeX = i;
                    break;
                }
            }
        }

        // topmost row holding a non-transparent pixel
        for (int i = 0; i < imgHeight; i++) {
            if (smallY != -1)
                break;
            for (int k = 0; k < imgWidth; k++) {
                if (bmp.getPixel(k, i) != Color.TRANSPARENT) {
                    smallY = i;
                    break;
                }
            }
        }

        // Bottommost non-transparent row, using 0 as its not-found value the same way as the
        // column scan.
        for (int i = imgHeight - 1; i >= 0; i--) {
            if (largeY != 0)
                break;
            for (int k = 0; k < imgWidth; k++) {
                if (bmp.getPixel(k, i) != Color.TRANSPARENT) {
                    largeY = i;
                    break;
                }
            }
        }

        return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1,
                largeY - smallY + 1);
    }

    /**
     * Scales to fit inside the box while keeping the aspect ratio, using the smaller of the two
     * ratios, so small images are scaled up too. For example, 2000x1000 into 1000x1720 gives
     * ratios 0.5 and 1.72, so the result is 1000x500. A null bitmap is returned as is.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int imageWidth,
                                       int imageHeight) {

        try {


            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            float newWidth = imageWidth;
            float newHeight = imageHeight;

            // When the size already matches the box the ratio step is skipped and
            // createScaledBitmap copies at the same size; otherwise both sides are scaled by one
            // ratio and cut down to whole pixels.
            if (height != newHeight || width != newWidth) {
                float ratioX = newWidth / width;
                float ratioY = newHeight / height;
                float ratio = ratioX < ratioY ? ratioX : ratioY;
                newWidth = ratio * width;
                newHeight = ratio * height;
            }

            return Bitmap.createScaledBitmap(bitmap, (int) newWidth,
                    (int) newHeight, true);
        } catch (NullPointerException np) {

            return bitmap;

        }
    }

    /**
     * Draws the rootRelative layout into an ARGB_8888 bitmap of its measured size; on any failure,
     * such as a zero measured size, it logs and returns null.
     */
    public Bitmap getScreenShot() {

        Bitmap bitmap = null;

        try {
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.rootRelative);
            // A transparent background keeps the alpha around the cut, so the PNG holds only the
            // kept region.
            rl.setBackgroundColor(Color.TRANSPARENT);
            bitmap = Bitmap.createBitmap(rl.getMeasuredWidth(),
                    rl.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            rl.draw(canvas);
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Writes to Reflection/Temp/temp_100.png under external storage, so every save overwrites the
     * same file. The format "%s_%d.%s" with "temp", 100 and "png" gives that name. A failed write
     * leaves savedImageUri null; otherwise the path is registered with MediaStore through the
     * "_data" column.
     */
    public void saveBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                File root = new File(Environment.getExternalStorageDirectory()
                        + "/Reflection/Temp");
                root.mkdirs();
                final File pictureFile = new File(root, String.format("%s_%d.%s", "temp", 100, Bitmap.CompressFormat.PNG.name().toLowerCase()));

                FileOutputStream fileOutputStream = null;


                // Cleared before writing, so a failed compress or write leaves it null and
                // saveImage skips the preview.
                savedImageUri = null;
                try {
                    fileOutputStream = new FileOutputStream(pictureFile);
                    boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.close();
                    if (!written) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }

                ContentValues values = new ContentValues(3);
                values.put(MediaStore.Images.Media.TITLE, "temp");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put("_data", pictureFile.getAbsolutePath());
                savedImageUri = Uri.fromFile(pictureFile.getAbsoluteFile());
                // The file keeps one media store row: the one from an earlier save goes first.
                getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{pictureFile.getAbsolutePath()});
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    /**
     * Finishes without setting a result, so the caller receives RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    /**
     * Recycles the shared bitmap and empties the app cache directory before handing off to the
     * superclass.
     */
    @Override
    protected void onDestroy() {

        if (OriginalImages != null) {
            OriginalImages.recycle();
            OriginalImages = null;
        }
        isInSameActivity = false;

        deleteCache(CropActivity.this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();

        super.onDestroy();
    }

    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth first and returns false at the first child that fails, leaving later children
     * and the parent in place; on success it also removes dir itself. Null or a missing path gives
     * false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {

            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Every resume starts a new Timer that re-applies sensor portrait orientation every 300 ms,
     * beginning at once, until onPause cancels it.
     */
    @Override
    protected void onResume() {
        timer = new Timer();
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                CropActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        };

        // Period 300 ms with no initial delay; the task runs on the Timer's own thread, not the UI
        // thread.
        timer.scheduleAtFixedRate(t, 0, 300);


        super.onResume();


    }

    @Override
    protected void onPause() {
        // onResume always runs before onPause, so timer is set here; a cancelled Timer can't be
        // reused, which is why onResume makes a new one.
        timer.cancel();
        super.onPause();
    }
}
