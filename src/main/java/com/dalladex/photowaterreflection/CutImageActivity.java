/*
 * Shows a picked image and lets the user send it to a crop or eraser screen, then passes the
 * edited result on to the reflection editor. The incoming URI is decoded and rejected when it
 * yields no bitmap or one under 10 pixels on a side. Cut and erase start their screens for a
 * result, and onActivityResult trims the returned image, shows it and unlocks Next. Next re-reads
 * that result, trims it and saves it to a temp file before moving on. Each move first shows a
 * loaded interstitial ad while the app is in front, and startNextActivity later replays the choice
 * held in currentClicked. Back opens an exit panel whose confirm button deletes the temp folder
 * and finishes.
 */
package com.dalladex.photowaterreflection;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CutImageActivity extends AppCompatActivity {

    ImageView userimageview;

    ImageButton nextbutton;
    /**
     * userimageuri is the image handed to the crop and eraser screens. userimageuri_onResult is
     * the edited image they return, and it stays null until the first result arrives.
     */
    Uri userimageuri, userimageuri_onResult;
    /**
     * Becomes true only in onActivityResult after an edited image comes back. Until then, Next
     * shows a toast instead of proceeding.
     */
    boolean isImageCut = false;
    Bitmap userimageBitmap;
    File fl;
    String getPath;
    Button cutimagebutton, eraserbutton;
    ProgressDialog progressDialog;

    Button no, yes;
    RelativeLayout exit_dialogBox;
    /**
     * Holds "NextButton", "CutImage" or "EraseButton", set on each press. startNextActivity reads
     * it after an ad to choose where to go.
     */
    String currentClicked;
    /**
     * Created anew in every onResume and cancelled in onPause, so at most one orientation timer
     * runs while the activity is in front.
     */
    Timer timer;

    /**
     * Built when the activity is constructed on the main thread, so its delayed runnables run on
     * the UI thread and may touch views.
     */
    Handler handler = new Handler();

    // ======admob interstitial ad code================
    InterstitialAd mInterstitialAd_cutImage;
    /**
     * Set when the user clicks the ad. onResume then performs the pending navigation, and
     * onAdClosed skips it so it does not happen twice.
     */
    boolean isAdOpened_Admob_cutImage = false;
    /**
     * True only while the activity is resumed and has not started another screen. An ad is shown
     * only in that state, and the flag is cleared before each navigation.
     */
    boolean isInSameActivity_cutImage= true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_cut_image);

        // Starts loading early, so the ad may be ready by the time the user presses a button.
        loadAdmobFullScreenAd1();
        userimageview = (ImageView) findViewById(R.id.userimageview);
        nextbutton = (ImageButton) findViewById(R.id.nextbutton);
        cutimagebutton = (Button) findViewById(R.id.cutimagebutton);
        eraserbutton = (Button) findViewById(R.id.eraserbutton);

        userimageuri = Uri.parse(getIntent().getStringExtra("image_Uri"));
        InputStream image_stream = null;
        // A missing URI leaves userimageBitmap null, which the next check handles.
        try {
            image_stream = getContentResolver().openInputStream(userimageuri);
            userimageBitmap = BitmapFactory.decodeStream(image_stream);
            image_stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The checks below call finish and then return, so no button listeners are set up for an
        // unusable image.
        if (userimageBitmap == null) {
            Toast.makeText(this, "Image is Empty. Please Select another Image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Rejects images smaller than 10 pixels in either dimension. For example, a 200x8 image is
        // refused just like an undecodable one.
        if (userimageBitmap.getWidth() < 10 || userimageBitmap.getHeight() < 10) {
            Toast.makeText(this, "Image is Empty. Please Select another Image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        userimageview.setImageBitmap(userimageBitmap);

        final RelativeLayout nextlayout = (RelativeLayout) findViewById(R.id.nextlayout);
        nextbutton.setOnClickListener(new OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              currentClicked = "NextButton";
                                              // The work waits 1500 ms inside a posted runnable,
                                              // so the progress dialog and the button highlight
                                              // get drawn before decoding starts on the UI thread.
                                              if (isImageCut) {
                                                  progressDialog = ProgressDialog.show(CutImageActivity.this, "Please Wait", "Image is processing");
                                                  nextlayout.setBackgroundResource(R.drawable.selectedbuttongradient);
                                                  handler.postDelayed(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          InputStream image_stream = null;
                                                          try {
                                                              // isImageCut being true implies that
                                                              // onActivityResult has set this URI. The null branch
                                                              // only logs.
                                                              if (userimageuri_onResult != null) {
                                                                  System.out.println("!!!!!! userimageuri is not null  ");
                                                                  image_stream = getContentResolver().openInputStream(userimageuri_onResult);
                                                              } else {
                                                                  System.out.println("!!!!!! userimageuri is null  ");
                                                              }
                                                          } catch (FileNotFoundException e1) {
                                                              e1.printStackTrace();
                                                          }
                                                          if (image_stream != null) {
                                                              System.out.println("!!!!!! image_stream is not null  ");
                                                          } else {
                                                              System.out.println("!!!!!! image_stream is null  ");
                                                          }
                                                          Bitmap bitmap1 = BitmapFactory.decodeStream(image_stream);
                                                          try {
                                                              image_stream.close();
                                                          } catch (IOException e) {
                                                              e.printStackTrace();
                                                          }
                                                          // Trimmed again and written to the temp file. Saving
                                                          // also repoints both image URIs at that file, once it
                                                          // is written.
                                                          Bitmap bitmap = TrimBitmap(bitmap1);
                                                          saveBitmap(bitmap);

                                                          // Navigation happens only while this app's task is
                                                          // on top. If an ad is shown instead, onAdClosed or
                                                          // onResume calls startNextActivity, whose NextButton
                                                          // branch opens the editor with userimageuri, which
                                                          // saveBitmap has already pointed at the saved file.
                                                          if (!isApplicationSentToBackground(getApplicationContext())) {
                                                              if (isInSameActivity_cutImage && mInterstitialAd_cutImage.isLoaded()) {
                                                                  mInterstitialAd_cutImage.show();
                                                              } else {
                                                                  isInSameActivity_cutImage = false;
                                                                  Intent i = new Intent(CutImageActivity.this, PhotoReflectionEditorActivity.class);
                                                                  i.putExtra("image_Uri", userimageuri_onResult.toString());
                                                                  startActivity(i);
                                                              }
                                                          }


                                                          // Runs on every path, including when the app is in
                                                          // the background and nothing is launched.
                                                          progressDialog.dismiss();
                                                          nextlayout.setBackgroundResource(0);
                                                      }
                                                  }, 1500);


                                              } else {
                                                  Toast.makeText(CutImageActivity.this, "Please cut/erase the image in order to proceed to next screen!!", Toast.LENGTH_SHORT).show();
                                              }


                                          }
                                      }

        );


        cutimagebutton.setOnClickListener(new OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  currentClicked = "CutImage";
                                                  // The highlight is cleared after 300 ms regardless
                                                  // of whether the ad or the crop screen comes next.
                                                  cutimagebutton.setBackgroundResource(R.drawable.selectedbuttongradient);
                                                  handler.postDelayed(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                          cutimagebutton.setBackgroundResource(0);
                                                          cutimagebutton.setBackgroundColor(Color.WHITE);
                                                      }
                                                  }, 300);
                                                  if (!isApplicationSentToBackground(getApplicationContext())) {
                                                      if (isInSameActivity_cutImage && mInterstitialAd_cutImage.isLoaded()) {
                                                          mInterstitialAd_cutImage.show();
                                                      } else {
                                                          isInSameActivity_cutImage = false;
                                                          Intent i = new Intent(CutImageActivity.this, CropActivity.class);
                                                          i.putExtra("image_Uri", userimageuri.toString());
                                                          // The request code 16 must match the check in
                                                          // onActivityResult. That check also requires the
                                                          // child to return result code 16.
                                                          startActivityForResult(i, 16);
                                                      }
                                                  }
                                              }
                                          }

        );

        eraserbutton.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                currentClicked = "EraseButton";
                                                eraserbutton.setBackgroundResource(R.drawable.selectedbuttongradient);
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        eraserbutton.setBackgroundResource(0);
                                                        eraserbutton.setBackgroundColor(Color.WHITE);
                                                    }
                                                }, 300);
                                                if (!isApplicationSentToBackground(getApplicationContext())) {
                                                    if (isInSameActivity_cutImage && mInterstitialAd_cutImage.isLoaded()) {
                                                        mInterstitialAd_cutImage.show();
                                                    } else {
                                                        isInSameActivity_cutImage = false;
                                                        Intent i = new Intent(CutImageActivity.this, EraserActivity.class);
                                                        i.putExtra("image_Uri", userimageuri.toString());
                                                        // Uses the same request code as the crop screen, so
                                                        // both editors' results go through one handler.
                                                        startActivityForResult(i, 16);
                                                    }
                                                }
                                            }
                                        }

        );


        no = (Button) findViewById(R.id.no);
        yes = (Button) findViewById(R.id.yes);
        exit_dialogBox = (RelativeLayout) findViewById(R.id.exit_layout);

        // Hidden at start. onBackPressed shows it, and the no button hides it again.
        exit_dialogBox.setVisibility(View.INVISIBLE);
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                exit_dialogBox.setVisibility(View.INVISIBLE);

            }
        });

        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes only the direct children of the temp folder. The folder itself is
                // removed only if those deletes left it empty.
                File dir1 = new File(Environment.getExternalStorageDirectory() + "/Reflection/" + "Temp");
                if (dir1.isDirectory()) {
                    String[] children = dir1.list();
                    for (int i = 0; i < children.length; i++) {
                        new File(dir1, children[i]).delete();
                    }
                    dir1.delete();
                }

                freeMemory();
                exit_dialogBox.setVisibility(View.INVISIBLE);
                finish();
            }
        });
    }

    /**
     * Writes the bitmap as PNG to one fixed file under Reflection/Temp on external storage,
     * replacing any earlier copy, then registers it with the media store. Afterwards both
     * userimageuri and userimageuri_onResult point at that file, so later crops and erases start
     * from the saved result. A null or recycled bitmap writes nothing, and a failed write changes
     * neither URI; both return the current userimageuri.
     */
    public Uri saveBitmap(final Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {

            // The folder is created on first use, so saving works on a fresh install.
            File file1 = new File(Environment.getExternalStorageDirectory() + "/Reflection/" + "Temp"); // folder for the temporary image
            if (!file1.exists())
                file1.mkdirs();

            // Always produces the name "temp_100.png", so each save replaces the previous one.
            fl = new File(file1, String.format("%s_%d.png", "temp", 100));

            getPath = fl.getPath();

            // An existing file is deleted and recreated empty. If the delete fails, the
            // FileOutputStream below truncates the file anyway.
            if (fl.exists() && fl.delete()) {
                try {
                    fl.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            FileOutputStream _output = null;
            try {
                _output = new FileOutputStream(fl);

                // PNG keeps the transparency that TrimBitmap relies on. The quality value of 100
                // is ignored for this lossless format.
                if (!bitmap.compress(CompressFormat.PNG, 100, _output)) {
                    return userimageuri;
                }
            } catch (Exception ex) {
                // A failed write leaves both URIs at the last good image.
                return userimageuri;
            } finally {
                if (_output != null) {
                    try {
                        _output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            ContentValues image = new ContentValues(3); // 3 is num fields u are going to save , change accordingly
            image.put(Media.TITLE, "temp");
            image.put(Media.MIME_TYPE, "image/png");

            // The media store row is matched by this absolute path in the delete just below.
            image.put(Media.DATA, fl.getAbsolutePath()); // as such the filepath

            userimageuri = Uri.fromFile(fl.getAbsoluteFile());
            userimageuri_onResult = Uri.fromFile(fl.getAbsoluteFile());

            // The file keeps one media store row: the one from an earlier save goes first.
            getContentResolver().delete(Images.Media.EXTERNAL_CONTENT_URI, Media.DATA + "=?", new String[]{fl.getAbsolutePath()});
            getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, image);

        }

        return userimageuri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // A result with any other code, such as a cancel, leaves the image, the URIs and
        // isImageCut unchanged.
        if (requestCode == 16 && resultCode == 16) {

            if (data != null) {


                // The editors send back the result as a URI string under "edited_image". Later,
                // Next re-reads the image from this URI.
                userimageuri_onResult = Uri.parse(data.getStringExtra("edited_image"));
                InputStream image_stream = null;
                try {
                    image_stream = getContentResolver().openInputStream(userimageuri_onResult);
                    userimageBitmap = BitmapFactory.decodeStream(image_stream);
                    image_stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // Trimming removes the transparent margins left by cropping or erasing, so the
                // view shows only the kept content.
                userimageBitmap = TrimBitmap(userimageBitmap);
                userimageview.setImageBitmap(userimageBitmap);
                isImageCut = true;
            } else {
                Toast.makeText(this, "Error getting Image", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Crops the bitmap to the box around its non-transparent pixels. It scans columns from the
     * left and right and rows from the top and bottom. A start bound of -1 means nothing found
     * yet, so each of those loops keeps scanning while it is -1. The box takes both bounds in,
     * e.g. content in columns 5 to 20 gives x 5 and width 16. A fully transparent bitmap has
     * nothing to trim and comes back as it is.
     */
    public static Bitmap TrimBitmap(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();

        //TRIM WIDTH - LEFT
        int startWidth = -1;
        // The inner break only leaves the row scan. The outer loop stops through the else branch
        // on the next column.
        for (int x = 0; x < imgWidth; x++) {
            if (startWidth == -1) {
                for (int y = 0; y < imgHeight; y++) {
                    if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                        startWidth = x;
                        break;
                    }
                }
            } else break;
        }

        //TRIM WIDTH - RIGHT
        int endWidth = 0;
        // Scans from the right edge. For a 30-pixel-wide bitmap with content in columns 5 to 20,
        // this stops at 20 after checking columns 29 down to 20.
        for (int x = imgWidth - 1; x >= 0; x--) {
            if (endWidth == 0) {
                for (int y = 0; y < imgHeight; y++) {
                    if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                        endWidth = x;
                        break;
                    }
                }
            } else break;
        }

        //TRIM HEIGHT - TOP
        int startHeight = -1;
        for (int y = 0; y < imgHeight; y++) {
            if (startHeight == -1) {
                for (int x = 0; x < imgWidth; x++) {
                    if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                        startHeight = y;
                        break;
                    }
                }
            } else break;
        }

        //TRIM HEIGHT - BOTTOM
        int endHeight = 0;
        for (int y = imgHeight - 1; y >= 0; y--) {
            if (endHeight == 0) {
                for (int x = 0; x < imgWidth; x++) {
                    if (bmp.getPixel(x, y) != Color.TRANSPARENT) {
                        endHeight = y;
                        break;
                    }
                }
            } else break;
        }

        // Checking only the left bound is enough: if any pixel is non-transparent, all four scans
        // find it, so every bound is set.
        if (startWidth == -1) {
            return bmp;
        }
        return Bitmap.createBitmap(
                bmp,
                startWidth,
                startHeight,
                endWidth - startWidth + 1,
                endHeight - startHeight + 1
        );

    }

    /**
     * Asks the runtime to finalize objects and collect garbage. These are only requests, with no
     * guarantee of when or whether memory is freed.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. Only the yes button in this panel finishes the
        // activity.
        exit_dialogBox.setVisibility(View.VISIBLE);
    }

    public void loadAdmobFullScreenAd1() {

        mInterstitialAd_cutImage = new InterstitialAd(this);
        mInterstitialAd_cutImage.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        // The ad loads asynchronously. The button handlers check isLoaded and go straight to the
        // next screen while it is still pending.
        mInterstitialAd_cutImage.loadAd(adRequest);

        mInterstitialAd_cutImage.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                System.out.println("^^^^^^ ADclosed");
                super.onAdClosed();
                // A fresh request is issued on every close, so the next button press can show
                // another ad.
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build();
                mInterstitialAd_cutImage.loadAd(adRequest);
                // If the ad was clicked, onResume performs the navigation when the user returns.
                // If the app is in the background, nothing starts.
                if (!isAdOpened_Admob_cutImage && !isApplicationSentToBackground(CutImageActivity.this)) {
                    startNextActivity();
                }
            }

            @Override
            public void onAdOpened() {
                System.out.println("^^^^^^ onAdOpened  admob");
                super.onAdOpened();

            }

            @Override
            public void onAdClicked() {
                // This flag is what onResume checks to perform the deferred navigation.
                isAdOpened_Admob_cutImage = true;

                System.out.println("^^^^^^ onAdClicked  admob");

                super.onAdClicked();
            }

            @Override
            public void onAdLoaded() {

                super.onAdLoaded();
            }

            @Override
            public void onAdLeftApplication() {
                System.out.println("^^^^^^ onAdLeftApplication  admob");


                super.onAdLeftApplication();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);
            }
        });
    }


    /**
     * Reports true when the top activity of the most recent running task belongs to another
     * package. An empty task list or any exception counts as being in the foreground.
     */
    public boolean isApplicationSentToBackground(final Context context) {

        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;


    }


// ================delete image art code============
private void deletImages(final Context context , String path , final File file) {
    // Takes the file name after the last '/' and rebuilds the path under the Reflection folder on
    // external storage, not the folder the given path came from.
    final String fpath = path.substring(path.lastIndexOf("/") + 1);
    Log.i("fpath", fpath);
    try {
        MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().toString() + "/Reflection/" + fpath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String s, Uri uri) {
                        // After the scan completes, the media store row is removed when the
                        // scanner returned a URI. The file is deleted either way.
                        if (uri != null) {
                            context.getContentResolver().delete(uri, null, null);
                        }
                        file.delete();
                    }
                });
    } catch (Exception e) {
        e.printStackTrace();
    }
}

    public void startNextActivity() {
        // Replays the button stored in currentClicked. Any value other than the two editor choices
        // falls through to the reflection editor.
        if (currentClicked.equals("CutImage")) {
            isInSameActivity_cutImage = false;
            Intent i = new Intent(CutImageActivity.this, CropActivity.class);
            i.putExtra("image_Uri", userimageuri.toString());
            startActivityForResult(i, 16);
        } else if (currentClicked.equals("EraseButton")) {
            isInSameActivity_cutImage = false;
            Intent i = new Intent(CutImageActivity.this, EraserActivity.class);
            i.putExtra("image_Uri", userimageuri.toString());
            startActivityForResult(i, 16);
        } else {
            isInSameActivity_cutImage = false;
            Intent i = new Intent(CutImageActivity.this, PhotoReflectionEditorActivity.class);
            // When reached from Next, userimageuri equals the saved temp file, because saveBitmap
            // set both URIs.
            i.putExtra("image_Uri", userimageuri.toString());
            startActivity(i);
        }
    }

    @Override
    protected void onPause() {
        // Clears the flag so that no ad is shown and no navigation starts from a button handler
        // while the screen is not in front.
        isInSameActivity_cutImage = false;
        // Stops the orientation timer that onResume started. onResume builds a new Timer, because
        // a cancelled one cannot be reused.
        timer.cancel();
        super.onPause();
    }

    @Override
    protected void onResume() {

        // Each resume starts a timer that re-requests sensor portrait every 300 ms from the timer's
        // thread, until onPause cancels it.
        timer = new Timer();

        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {


                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

        }, 0, 300);


        isInSameActivity_cutImage = true;


        // Returning after an ad click means onAdClosed skipped navigation, so the pending move
        // happens here once the app is back on top.
        if (isAdOpened_Admob_cutImage) {
            isAdOpened_Admob_cutImage = false;

            if (!isApplicationSentToBackground(CutImageActivity.this)) {
                startNextActivity();
            }
        }

        super.onResume();
    }
}
