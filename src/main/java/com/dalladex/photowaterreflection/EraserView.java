package com.dalladex.photowaterreflection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.ArrayDeque;

/**
 * The eraser view of EraserActivity. Mode 0 erases under a round brush, 1 repairs (brings the
 * original photo back), 2 erases by colour from the touched point. With neither brush nor auto
 * eraser on, it is the zoom tool: one finger moves the photo, two pinch-zoom it. The brush works
 * at the finger's point moved up by the offset distance. Each stroke or auto-erase is one step for
 * undo and redo; the two lists hold the photo as it was before a step (UndoArray) and after an
 * undone one (RedoArray).
 */
public class EraserView extends View {

    public ArrayList<Bitmap> UndoArray = new ArrayList<Bitmap>();
    public ArrayList<Bitmap> RedoArray = new ArrayList<Bitmap>();

    private final Bitmap original;
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private final Matrix matrix = new Matrix();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mode = 0;
    private boolean brushEnabled = false, autoEnabled = false, touching = false;
    // The bars' starting positions, since the bars report only once moved.
    private int strokeWidth = 38, offset = 170, threshold = 20, smoothness = 17;

    private float lastX, lastY, touchX, touchY, lastDistance;
    private float[] lastBitmapPoint;

    public EraserView(Context context, Bitmap original) {
        super(context);
        this.original = original;
        bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        bitmap.setHasAlpha(true); // a JPEG photo has none, and erased pixels must show through
        bitmapCanvas = new Canvas(bitmap);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        circlePaint.setColor(Color.RED);
    }

    public void UpdateCategoryBrush(boolean brush, boolean auto) {
        brushEnabled = brush;
        autoEnabled = auto;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPaintStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void OffsetDistance(int offset) {
        this.offset = offset;
    }

    public void sethresoldSize(int threshold) {
        this.threshold = threshold;
    }

    public void setSmoothness(int smoothness) {
        this.smoothness = smoothness;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void undo() {
        if (!UndoArray.isEmpty()) {
            RedoArray.add(bitmap);
            setBitmap(UndoArray.remove(UndoArray.size() - 1));
        }
    }

    public void redo() {
        if (!RedoArray.isEmpty()) {
            UndoArray.add(bitmap);
            setBitmap(RedoArray.remove(RedoArray.size() - 1));
        }
    }

    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        bitmapCanvas = new Canvas(bitmap);
        invalidate();
    }

    /** A new step keeps the photo as it was, and drops what could be redone. */
    private void startStep() {
        UndoArray.add(bitmap.copy(Bitmap.Config.ARGB_8888, true));
        RedoArray.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
        if (touching && (brushEnabled || autoEnabled)) {
            canvas.drawCircle(touchX, touchY - offset, strokeWidth / 2f, circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!brushEnabled && !autoEnabled) {
            zoom(event);
            return true;
        }
        touchX = event.getX();
        touchY = event.getY();
        float[] point = toBitmap(touchX, touchY - offset);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (brushEnabled) {
                    startStep();
                    bitmapCanvas.drawPoint(point[0], point[1], brushPaint());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (brushEnabled) {
                    bitmapCanvas.drawLine(lastBitmapPoint[0], lastBitmapPoint[1], point[0], point[1], brushPaint());
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (autoEnabled) {
                    autoErase((int) point[0], (int) point[1]);
                }
                break;
        }
        lastBitmapPoint = point;
        invalidate();
        return true;
    }

    /** The brush's round stroke in bitmap pixels, solid inside and softened outside its edge. */
    private Paint brushPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth / scale());
        paint.setMaskFilter(new BlurMaskFilter(smoothness, BlurMaskFilter.Blur.SOLID));
        if (mode == 1) {
            paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return paint;
    }

    /**
     * Makes transparent every pixel connected to (x, y) whose red, green and blue each differ from
     * that pixel's by at most the threshold.
     */
    private void autoErase(int x, int y) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        startStep();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int seed = pixels[y * width + x];
        boolean[] seen = new boolean[pixels.length];
        ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
        queue.add(y * width + x);
        seen[y * width + x] = true;
        while (!queue.isEmpty()) {
            int i = queue.poll();
            int c = pixels[i];
            if (Math.abs(Color.red(c) - Color.red(seed)) > threshold
                    || Math.abs(Color.green(c) - Color.green(seed)) > threshold
                    || Math.abs(Color.blue(c) - Color.blue(seed)) > threshold) {
                continue;
            }
            pixels[i] = 0;
            int px = i % width, py = i / width;
            int[] neighbours = {px > 0 ? i - 1 : -1, px < width - 1 ? i + 1 : -1,
                    py > 0 ? i - width : -1, py < height - 1 ? i + width : -1};
            for (int n : neighbours) {
                if (n >= 0 && !seen[n]) {
                    seen[n] = true;
                    queue.add(n);
                }
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** One finger moves the photo, two pinch-zoom it about their middle. */
    private void zoom(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float distance = distance(event);
                    matrix.postScale(distance / lastDistance, distance / lastDistance,
                            (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    lastDistance = distance;
                } else {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                break;
        }
        // After a finger lifts, the one that stays leads.
        int leader = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(leader);
        lastY = event.getY(leader);
        invalidate();
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private float scale() {
        return matrix.mapRadius(1f);
    }

    private float[] toBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }
}
