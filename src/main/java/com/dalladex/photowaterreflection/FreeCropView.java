package com.dalladex.photowaterreflection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The free-hand outline of the crop screen. It shows the bitmap at 0,0 at its own size, so the
 * touch points it collects are bitmap pixels. A drag draws the outline; lifting the finger closes
 * it by repeating its first point, and from then on isClosed() is true (the cut keeps the inside).
 * While the finger is down, the magnifier shows the photo around it, enlarged.
 */
public class FreeCropView extends View {

    /** Half the side of the piece of the photo that the magnifier enlarges. */
    private static final int MAGNIFIER_RADIUS = 25;

    public List<PointF> points = new ArrayList<PointF>();
    private boolean closed = false;
    private final Bitmap bitmap;
    private final ImageView magnifierImage;
    private final RelativeLayout magnifierLayout;
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FreeCropView(Context context, Bitmap bitmap, ImageView magnifierImage, RelativeLayout magnifierLayout) {
        super(context);
        this.bitmap = bitmap;
        this.magnifierImage = magnifierImage;
        this.magnifierLayout = magnifierLayout;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(4);
        outlinePaint.setColor(Color.RED);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(points.get(i).x, points.get(i).y);
            } else {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        canvas.drawPath(path, outlinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (closed) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                points.add(new PointF(event.getX(), event.getY()));
                showMagnifier((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (!points.isEmpty()) {
                    points.add(new PointF(points.get(0).x, points.get(0).y));
                    closed = true;
                }
                magnifierLayout.setVisibility(View.INVISIBLE);
                break;
        }
        invalidate();
        return true;
    }

    private void showMagnifier(int x, int y) {
        int left = Math.max(0, Math.min(x - MAGNIFIER_RADIUS, bitmap.getWidth() - 2 * MAGNIFIER_RADIUS));
        int top = Math.max(0, Math.min(y - MAGNIFIER_RADIUS, bitmap.getHeight() - 2 * MAGNIFIER_RADIUS));
        int width = Math.min(2 * MAGNIFIER_RADIUS, bitmap.getWidth());
        int height = Math.min(2 * MAGNIFIER_RADIUS, bitmap.getHeight());
        // The magnifier's ImageView is larger than the piece, so it shows the piece enlarged.
        magnifierImage.setImageBitmap(Bitmap.createBitmap(bitmap, left, top, width, height));
        magnifierLayout.setVisibility(View.VISIBLE);
    }
}
