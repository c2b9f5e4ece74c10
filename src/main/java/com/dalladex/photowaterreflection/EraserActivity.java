/*
 * Loads the image whose URI arrives under "image_Uri", scales it to fit the screen above a 120dp
 * toolbar band, and hands it to an EraserView added to the root layout. Toolbar buttons switch the
 * view between auto-erase, erase, repair and zoom, and four seek bars feed brush width, offset,
 * threshold and smoothness into it. Done trims transparent borders off the view's bitmap, writes
 * it as a PNG, and returns its URI under "edited_image" with result code 16. Back shows an
 * in-layout yes/no panel. A native ad is loaded on start and shown or reloaded from the ad button.
 */
package com.dalladex.photowaterreflection;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The activity owns the EraserView and drives it only through mode, brush and slider calls. It
 * keeps two separate "selected" highlights: one for the tool buttons and one for the
 * undo/redo/background buttons.
 */
public class EraserActivity extends AppCompatActivity {

    /**
     * Static, so these views and the flags below hold one value per process rather than per
     * instance, and stay set after the activity is gone until the next onCreate reassigns them.
     */
    public static RelativeLayout mainLayout,smoothness_layout,threshold_layout,admobNativeShow;
    /**
     * Exactly one of these four is true after onCreate or any tool click. onCreate starts in zoom,
     * which overrides the declared EraserEnabled=true.
     */
    public static boolean EraserEnabled=true,AutoEraser,RepairEnabled,ZoomEnabled;
    public static LinearLayout brush_offset_layout;
    public static RelativeLayout rootLayout;
    public static SeekBar seek_brush,seek_offset,seek_smooth,seek_threshold;
    /**
     * Holds the decoded and then resized source image; the done handler later replaces it with the
     * trimmed result, and onDestroy recycles whatever it holds at that point.
     */
    Bitmap OriginalImages;
    boolean isbg=false,isInSameActivity = true,isAdloaded;
    Uri savedImageUri = null;
    final Context context = this;
    ImageButton auto_eraser,eraser,repair,zoom,bg_color,ad,undo,redo,done,admobNative,close;
    TextView auto_eraser_text,eraser_text,zoom_text,repair_text,bg_color_text,undo_text,redo_text,ad_text,done_text,seek_offset_text,
            seek_brush_text,seek_threshold_text;
    /**
     * Created on the main thread during field initialisation, so every delayed runnable posted
     * here also runs on the main thread.
     */
    Handler handler = new Handler();
    EraserView drawingView;
    /**
     * The two highlighted button parents, plus the in-layout exit panel that onBackPressed shows
     * in place of finishing.
     */
    RelativeLayout currentSeletedLayout,currentSeletedLayout_URB,exit_dialogBox;
    Button no,yes;
    ProgressDialog progressDialog;
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    /**
     * The last loaded native ad; it is destroyed when a newer one arrives.
     */
    UnifiedNativeAd admob_nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature request has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_eraser);

        mainLayout = (RelativeLayout)findViewById(R.id.main_layout);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        auto_eraser = (ImageButton)findViewById(R.id.auto_eraser);
        eraser = (ImageButton)findViewById(R.id.eraser);
        repair = (ImageButton)findViewById(R.id.repair);
        zoom = (ImageButton)findViewById(R.id.zoom);
        bg_color = (ImageButton)findViewById(R.id.bg_color);
        ad = (ImageButton)findViewById(R.id.ad);
        undo = (ImageButton)findViewById(R.id.undo);
        redo = (ImageButton)findViewById(R.id.redo);
        done = (ImageButton)findViewById(R.id.done_eraser);

        auto_eraser_text = (TextView)findViewById(R.id.auto_erase_text);
        eraser_text = (TextView)findViewById(R.id.eraser_text);
        zoom_text = (TextView)findViewById(R.id.zoom_text);
        repair_text = (TextView)findViewById(R.id.repair_text);
        bg_color_text = (TextView)findViewById(R.id.bg_color_text);
        undo_text = (TextView)findViewById(R.id.undo_text);
        redo_text = (TextView)findViewById(R.id.redo_text);
        ad_text = (TextView)findViewById(R.id.ad_text);
        done_text = (TextView)findViewById(R.id.done_eraser_text);

        brush_offset_layout = (LinearLayout) findViewById(R.id.brush_offset_layout);
        threshold_layout = (RelativeLayout) findViewById(R.id.threshold_layout);
        smoothness_layout = (RelativeLayout)findViewById(R.id.smoothness_layout);


        // An empty listener still makes the panel clickable, so taps on it are consumed by the
        // panel and don't reach the views under it. The threshold panel below gets the same
        // treatment.
        brush_offset_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        threshold_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        seek_brush = (SeekBar)findViewById(R.id.seek_brush);
        seek_offset = (SeekBar)findViewById(R.id.seek_offset);
        seek_threshold = (SeekBar)findViewById(R.id.seek_threshold);
        seek_smooth = (SeekBar) findViewById(R.id.seek_smoothness);

        // The zoom button's parent starts highlighted to match the zoom mode set further down; the
        // undo/redo group starts with no highlight.
        currentSeletedLayout = (RelativeLayout)zoom.getParent();
        currentSeletedLayout.setBackgroundResource(R.drawable.selectedbuttongradient);

        currentSeletedLayout_URB = (RelativeLayout) undo.getParent();
        currentSeletedLayout_URB.setBackgroundResource(0);

        // The caller must supply this extra. It is kept as the URI to return if the save on Done
        // doesn't produce a new one.
        savedImageUri = Uri.parse(getIntent().getStringExtra("image_Uri"));

        InputStream inputStream = null;
        // A failed open only logs, and OriginalImages stays null.
        try {
            inputStream = getContentResolver().openInputStream(savedImageUri);
            OriginalImages = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {

            e.printStackTrace();
        }
        // A stream that opens but doesn't decode also leaves the bitmap null, so this one check
        // covers both the exception path and undecodable data.
        if (OriginalImages == null) {
            Toast.makeText(EraserActivity.this, "Image is Empty. Please Select another Image", Toast.LENGTH_SHORT).show();
           finish();
           return;
        }

        // Images under 10 pixels on either side are refused with the same message as an empty one.
        if (OriginalImages.getWidth() < 10 || OriginalImages.getHeight() < 10) {
            Toast.makeText(EraserActivity.this, "Image is Empty. Please Select another Image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Fits the image into the full screen width and the screen height minus 120dp. For
        // example, at density 3 on a 1080×1920 screen the box is 1080×1560.
        OriginalImages = resizeImageToNewSize(OriginalImages,getResources().getDisplayMetrics().widthPixels,(int) (getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().density*120)));

        // The view is built from the already resized bitmap, so its pixel size is the size the
        // edited result will have before trimming.
        drawingView = new EraserView(this,OriginalImages);
        rootLayout.addView(drawingView);
        drawingView.UpdateCategoryBrush(false,false);

        // Starts in zoom, with no brush tool active and all three slider panels hidden (hidden
        // further down).
        EraserEnabled = false;
        RepairEnabled = false;
        AutoEraser = false;
        ZoomEnabled = true;

        // Undo, redo and background-colour taps flash their own highlight for 300 ms and leave the
        // tool highlight alone.
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ResetColourUndoRedoBgColor(v,true);
                drawingView.undo();
                // Clears the flash after 300 ms through the main-thread handler. Flashing a
                // different button in that window moves the highlight, and this runnable then
                // clears whichever one is current.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ResetColourUndoRedoBgColor(v,false);
                    }
                },300);
            }
        });

        redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ResetColourUndoRedoBgColor(v,true);
                drawingView.redo();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ResetColourUndoRedoBgColor(v,false);
                    }
                },300);
            }
        });

        // Finishes the edit. The caller receives result code 16 with the URI of the saved PNG, or
        // the incoming URI if nothing was saved.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The work is posted 500 ms later on the main thread, so the progress dialog is
                // drawn before the bitmap scan and file write block the thread.
                progressDialog = ProgressDialog.show(EraserActivity.this, "Please Wait", "Image is processing");
                ResetColour(v,true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Order matters here. saveBitmap replaces savedImageUri with the new
                        // file's URI, which is then returned. If the bitmap is null or recycled,
                        // or can't be written, the URI received under "image_Uri" goes back
                        // unchanged.
                        OriginalImages = drawingView.getBitmap();
                        OriginalImages = TrimBitmap(OriginalImages);
                        saveBitmap(OriginalImages);
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("edited_image", savedImageUri.toString());
                        setResult(16, returnIntent);
                        progressDialog.dismiss();
                        ResetColour(v,true);
                        isInSameActivity = false;
                        finish();
                    }
                },500);
            }
        });

        // Auto-erase is the only mode that shows the threshold slider. It shares the brush/offset
        // panel with erase and repair.
        auto_eraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetColour(v,true);
                AutoEraser = true;
                EraserEnabled = false;
                RepairEnabled = false;
                ZoomEnabled = false;
                // Mode numbers passed to the view: 2 here, 0 for erase, 1 for repair. Zoom sets no
                // mode and only changes the brush category.
                drawingView.setMode(2);
                drawingView.UpdateCategoryBrush(false,true);
                threshold_layout.setVisibility(View.VISIBLE);
                brush_offset_layout.setVisibility(View.VISIBLE);
                smoothness_layout.setVisibility(View.INVISIBLE);
            }
        });

        // Erase is the only mode that shows the smoothness slider.
        eraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetColour(v,true);
                AutoEraser = false;
                EraserEnabled = true;
                RepairEnabled = false;
                ZoomEnabled = false;
                drawingView.setMode(0);
                drawingView.UpdateCategoryBrush(true,false);
                threshold_layout.setVisibility(View.INVISIBLE);
                brush_offset_layout.setVisibility(View.VISIBLE);
                smoothness_layout.setVisibility(View.VISIBLE);
            }
        });

        repair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetColour(v,true);
                AutoEraser = false;
                EraserEnabled = false;
                RepairEnabled = true;
                ZoomEnabled = false;
                drawingView.setMode(1);
                drawingView.UpdateCategoryBrush(true,false);
                threshold_layout.setVisibility(View.INVISIBLE);
                brush_offset_layout.setVisibility(View.VISIBLE);
                smoothness_layout.setVisibility(View.INVISIBLE);
            }
        });

        // Zoom hides every slider panel and passes false for both brush-category flags, the same
        // call onCreate makes at startup.
        zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetColour(v,true);
                AutoEraser = false;
                EraserEnabled = false;
                RepairEnabled = false;
                ZoomEnabled = true;
                drawingView.UpdateCategoryBrush(false,false);
                threshold_layout.setVisibility(View.INVISIBLE);
                brush_offset_layout.setVisibility(View.INVISIBLE);
                smoothness_layout.setVisibility(View.INVISIBLE);
            }
        });

         //transparant will be applied here

        bg_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ResetColourUndoRedoBgColor(v,true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ResetColourUndoRedoBgColor(v,false);
                    }
                },300);


                // Flips between two checkerboard backgrounds behind the image. The first tap after
                // onCreate selects the transparent_2 pair.
                if(!isbg){
                    isbg=true;
                    bg_color.setImageResource(R.drawable.trans_icon1);
                    mainLayout.setBackgroundResource(R.drawable.transparent_2);
                }
                else {
                    isbg=false;
                    bg_color.setImageResource(R.drawable.trans_icon2);
                    mainLayout.setBackgroundResource(R.drawable.transparent_1);
                }
            }
        });

        // All three panels start hidden to match the initial zoom mode.
        threshold_layout.setVisibility(View.INVISIBLE);
        brush_offset_layout.setVisibility(View.INVISIBLE);
        smoothness_layout.setVisibility(View.INVISIBLE);

        // setProgress runs before the listener is attached, so the default of 30 is never sent to
        // the view. The view keeps its own brush width until the user moves the slider.
        seek_brush.setMax(100);
        seek_brush.setProgress(30);
        seek_brush.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        seek_brush.getThumb().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        seek_brush.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Width is progress plus 8, giving 8 to 108. The default position of 30 would mean
                // 38.
                drawingView.setPaintStrokeWidth(progress + 8);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Offset range 0–200 with a default of 100, again not sent until the slider is moved.
        seek_offset.setMax(200);
        seek_offset.setProgress(100);
        seek_offset.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        seek_offset.getThumb().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        seek_offset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Distance is progress plus 70, giving 70 to 270. The default position of 100
                // would mean 170.
                drawingView.OffsetDistance(progress + 70);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Threshold is passed as is, from 0 to 50. The initial 20 isn't sent.
        seek_threshold.setMax(50);
        seek_threshold.setProgress(20);
        seek_threshold.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        seek_threshold.getThumb().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        seek_threshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                drawingView.sethresoldSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Smoothness slider 0–40 with a default of 15, not sent until moved.
        seek_smooth.setMax(40);
        seek_smooth.setProgress(15);
        seek_smooth.getProgressDrawable().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        seek_smooth.getThumb().setColorFilter(getResources().getColor(R.color.unselected), PorterDuff.Mode.SRC_IN);
        seek_smooth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Smoothness is progress plus 2, giving 2 to 42, so the view never receives a
                // value below 2.
                drawingView.setSmoothness(progress+2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // The exit confirmation is a panel in this layout, not a system dialog. It starts hidden,
        // and onBackPressed is what reveals it.
        no = (Button)findViewById(R.id.no);
        yes = (Button)findViewById(R.id.yes);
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
                // Calls the superclass back handling directly, because this class's own
                // onBackPressed would only show the panel again.
                EraserActivity.super.onBackPressed();
            }
        });

       // Looks up the same button as the ad field above, so both fields point to one view.
       admobNative = (ImageButton)findViewById(R.id.ad);
       admobNativeShow = (RelativeLayout)findViewById(R.id.ad_layout);
       admobNativeShow.setVisibility(View.INVISIBLE);
       close = (ImageButton)findViewById(R.id.close_ad);
       // When online with an ad loaded, the first tap shows the ad panel and the next hides it and
       // requests a fresh ad. With no ad loaded, the panel stays hidden and a load is requested.
       // Offline, only a toast is shown.
       admobNative.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (isConnectingToInternet()) {
                   if (isAdloaded) {
                       if (admobNativeShow.getVisibility() == View.INVISIBLE) {
                           admobNativeShow.setVisibility(View.VISIBLE);
                       }
                       else {
                           admobNativeShow.setVisibility(View.INVISIBLE);
                           AdmobNativeAddLoad();
                       }
                   }
                   else {
                       admobNativeShow.setVisibility(View.INVISIBLE);
                       AdmobNativeAddLoad();
                   }
               }
               else {
                   Toast.makeText(EraserActivity.this,"Please connect to internet",Toast.LENGTH_SHORT).show();
               }
           }
       });
       // Closing the ad panel also starts a new load, so a fresh ad is ready for the next tap.
       close.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               admobNativeShow.setVisibility(View.INVISIBLE);
               AdmobNativeAddLoad();
           }
       });

       // The ad button shakes once on start to draw attention.
       Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
       admobNative.startAnimation(anim);

        // The first ad load is only attempted when some network reports itself connected.
        if (isConnectingToInternet()) {
            AdmobNativeAddLoad();
        }

       // These label listeners do nothing but make the labels clickable, so taps on them are
       // consumed.
       seek_offset_text = (TextView)findViewById(R.id.seek_offset_text);
       seek_offset_text.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               return;
           }
       });

        seek_brush_text = (TextView)findViewById(R.id.seek_brush_text);
        seek_brush_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

        seek_threshold_text = (TextView)findViewById(R.id.seek_threshold_text);
        seek_threshold_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
    }

    /**
     * Moves the tool highlight to the parent of the tapped view when value is true, and only
     * clears it when false. The tapped view's parent must be a RelativeLayout or the cast throws.
     * Done calls this with true both before and after saving.
     */
    public void ResetColour(View view,boolean value) {

        if (value) {
            if (currentSeletedLayout != null) {
                currentSeletedLayout.setBackgroundResource(0);
            }
            currentSeletedLayout = (RelativeLayout)view.getParent();
            currentSeletedLayout.setBackgroundResource(R.drawable.selectedbuttongradient);
        }
        else {
            if (currentSeletedLayout != null) {
                currentSeletedLayout.setBackgroundResource(0);
            }
        }
    }

    /**
     * Same logic as ResetColour, applied to the second highlight used by undo, redo and background
     * colour. This lets a flash there leave the tool selection visible.
     */
    public void ResetColourUndoRedoBgColor(View view,boolean value) {

        if (value) {
            if (currentSeletedLayout_URB != null) {
                currentSeletedLayout_URB.setBackgroundResource(0);
            }
            currentSeletedLayout_URB = (RelativeLayout)view.getParent();
            currentSeletedLayout_URB.setBackgroundResource(R.drawable.selectedbuttongradient);
        }
        else {
            if (currentSeletedLayout_URB != null) {
                currentSeletedLayout_URB.setBackgroundResource(0);
            }
        }
    }


    /**
     * Scales by one factor so the whole image fits the box with its aspect ratio kept. Small
     * images are enlarged, not only large ones reduced.
     */
    public Bitmap resizeImageToNewSize(Bitmap bitmap, int requiredWidth, int requiredHeight) {
        try {
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            float resizedWidth = requiredWidth;
            float resizedHeight = requiredHeight;
            float ratio1 = 0.0f;
            float ratio2 = 0.0f;
            // When the size already equals the box the ratios are skipped and the scaled copy has
            // the same size.
            if (originalHeight != requiredHeight || originalWidth != requiredWidth) {
                ratio2 = resizedWidth / originalWidth;
                ratio1 = resizedHeight / originalHeight;
                // The smaller of the two ratios wins. For example, 2000×1000 into 1080×1560 gives
                // 0.54 against 1.56, so the result is 1080×540. 500×400 into the same box gives
                // 2.16 against 3.9, so the result is 1080×864.
                if (ratio2 < ratio1) {
                    ratio1 = ratio2;
                }
                resizedWidth = originalWidth * ratio1;
                resizedHeight = originalHeight * ratio1;
            }
            // Float sizes are truncated to ints here. A null bitmap throws on getWidth above and
            // is returned unchanged by the catch.
            return Bitmap.createScaledBitmap(bitmap, (int) resizedWidth, (int) resizedHeight, true);
        } catch (NullPointerException e) {
            return bitmap;
        }
    }

    /**
     * Finds the tightest box around every non-transparent pixel by four separate scans, each
     * stopping at the first column or row that holds one. Each pixel is read through getPixel, so
     * a mostly transparent image costs up to a full pass per side.
     */
    public static Bitmap TrimBitmap(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth  = bmp.getWidth();
        int smallX = 0;
        int largeX = 0;
        int smallY = 0;
        int largeY = 0;
        boolean isdone = false;
        // Left edge: columns from the left, each checked top to bottom. The outer condition ends
        // the loop once a hit is found.
        for(int i = 0; i < imgWidth && !isdone; i++) {
            for(int k = 0; k < imgHeight; k++) {
                if(bmp.getPixel(i, k) != Color.TRANSPARENT) {
                    smallX = i;
                    isdone = true;
                    break;
                }
            }
        }
        isdone = false;
        // Right edge: the same scan from the last column inward.
        for(int i = imgWidth - 1; i >= 0 && !isdone; i--) {
            for(int k = 0; k < imgHeight; k++) {
                if(bmp.getPixel(i, k) != Color.TRANSPARENT) {
                    largeX = i;
                    isdone = true;
                    break;
                }
            }
        }
        isdone = false;  // re-use
        // Top edge: rows from the top, each checked left to right.
        for(int i = 0; i < imgHeight && !isdone; i++) {
            for(int k = 0; k < imgWidth; k++) {
                if(bmp.getPixel(k, i) != Color.TRANSPARENT) {
                    smallY = i;
                    isdone = true;
                    break;
                }
            }
        }
        isdone = false; //re-use
        // Bottom edge: the same scan from the last row upward.
        for(int i = imgHeight - 1; i >= 0 && !isdone; i--) {
            for(int k = 0; k < imgWidth; k++) {
                if(bmp.getPixel(k, i) != Color.TRANSPARENT) {
                    largeY = i;
                    isdone = true;
                    break;
                }
            }
        }


        // The crop starts at (smallX, smallY) and takes both bounds in. For example, bounds 10..90
        // by 5..45 give an 81×41 bitmap. A bitmap with no nonzero pixel leaves all four bounds at
        // 0 and gives its transparent 1×1 corner.
        return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
    }

    /**
     * On success, points savedImageUri at the written file and registers that file in the external
     * images table.
     */
    public void saveBitmap( Bitmap bitmap ) {
        if ( bitmap == null || bitmap.isRecycled() ) {
            return;
        }
        // Uses the public external storage root. The folder is created on each call, and an
        // existing folder is left as it is.
        File folder = new File(Environment.getExternalStorageDirectory() + "/Reflection/Temp");
        folder.mkdirs();
        // The name always formats to temp_100.png, so every save overwrites the same file.
        String fname = String.format("%s_%d.png","temp",100);
        File file = new File(folder, fname);
        // A file that can't be written leaves savedImageUri as it was, as a null bitmap does.
        try {
            FileOutputStream Output = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, Output);
            Output.close();
            if (!written) {
                return;
            }
        } catch (Exception e ) {
            return;
        }
        // The row carries the title, the PNG MIME type and the absolute path. The delete below
        // matches earlier rows on that same path.
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.ImageColumns.TITLE, "temp");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

        savedImageUri = Uri.fromFile(file.getAbsoluteFile());
        // The file keeps one media store row: the one from an earlier save goes first.
        this.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.ImageColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);

    }

    /**
     * Builds a native-ad loader and requests one ad. The loaded listener swaps it into the
     * placeholder frame and sets isAdloaded; the failure listener hides the ad panel and clears
     * the flag. Each call initializes the ads SDK again before building the loader.
     */
    public void AdmobNativeAddLoad() {
        MobileAds.initialize(EraserActivity.this,ADMOB_APP_ID);

        AdLoader.Builder builder = new AdLoader.Builder(EraserActivity.this,ADMOB_AD_UNIT_ID);

        new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID");

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Only one ad is held at a time, so the previous one is destroyed before the new
                // one replaces it.
                if (admob_nativeAd != null) {
                    admob_nativeAd.destroy();
                }
                admob_nativeAd = unifiedNativeAd;
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_adplaceholder);
                // The ad layout is inflated without a parent, then filled and placed in the frame
                // below.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_app_install, null);
                if (admob_nativeAd == null || frameLayout == null) {
                    return;
                } else {
                    isAdloaded = true;
                    // Filling the ad view also takes the ad button, so the button can reflect the
                    // loaded ad.
                    new PopulateUnifiedNativeAdViewIcon(unifiedNativeAd, adView, ad);
                }
                // Clears any earlier ad view so the frame holds just the newest one.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Video in native ads starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {

            // A failed load marks no ad as ready, so the next ad-button tap asks for a new one.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                admobNativeShow.setVisibility(View.INVISIBLE);
                isAdloaded = false;
            }

        }).build();

        // The request is asynchronous; one of the two listeners above runs when it completes.
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Returns true as soon as any network the system lists reports CONNECTED, and false when the
     * service or the list is missing.
     */
    public boolean isConnectingToInternet(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }

    /**
     * Back never finishes the activity by itself; only the panel's yes button does.
     */
    @Override
    public void onBackPressed() {

        exit_dialogBox.setVisibility(View.VISIBLE);
    }

    /**
     * Frees the image and the view's undo and redo history, empties the layout, and clears the
     * app's cache directory before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        Runtime.getRuntime().gc();
        isInSameActivity = false;

        // Recycles the last held bitmap, which after Done is the trimmed result.
        if (OriginalImages != null) {
            OriginalImages.recycle();
            OriginalImages = null;
        }
        // Looks up a different view id than the one onCreate used for rootLayout, and clears its
        // children.
        rootLayout = (RelativeLayout) findViewById(R.id.rootRelative12);
        rootLayout.removeAllViews();

        // An image refused in onCreate leaves no drawing view.
        if (drawingView != null) {
            drawingView.UndoArray.clear();
            drawingView.RedoArray.clear();
        }
        // Removes the app's whole cache directory, not only files this activity wrote.
        deleteCache(this);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();

        super.onDestroy();
    }
    /**
     * Any exception while deleting is swallowed, so a failed cleanup never stops onDestroy.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Deletes files and directory trees depth first, since a directory can only be removed once it
     * is empty. It stops at the first child that fails and returns false, leaving the remaining
     * children in place. A null or missing path returns false.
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
            // Reached only when every child was removed, so this deletes the now empty directory
            // itself.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

}
