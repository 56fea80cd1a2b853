/*
 * Renders the view normally into an offscreen bitmap, then erases its four corners so they become
 * transparent, and copies the result to the real canvas. draw drives this sequence. Each of the
 * four corner methods builds one path covering the area between a square corner and a quarter
 * ellipse, and paints it with cornerPaint, whose DST_OUT mode removes the pixels underneath. The
 * radii are in dp and are converted on every draw through DisplayUtils.dpToPx, using the context
 * stored by init.
 */
package com.sylario.tutuenglish.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.blankj.utilcode.util.LogUtils;
import com.sylario.common_library.utils.DisplayUtils;

@SuppressLint("AppCompatCustomView")
public class RoundAngleImageView extends ImageView {
    private Paint bitmapPaint;
    /**
     * Erasing paint: with DST_OUT the white colour only supplies full alpha, so every pixel under
     * a corner path is cleared rather than painted white.
     */
    private Paint cornerPaint;

    private float cornerRadiusX = 20f;
    private float cornerRadiusY = 20f;
    private Context context;

    public RoundAngleImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Traced with a radius of 40 px after conversion and a height of 300: the path runs (0,260) to
     * (0,300) to (40,300). The arc in oval (0,220,80,300) then sweeps from its bottom point at 90°
     * to its left point at 180°, back at (0,260), and close seals the sliver outside the curve.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0.0f, this.getHeight() - DisplayUtils.dpToPx(context, cornerRadiusY));
        path.lineTo(0.0f, this.getHeight());
        path.lineTo(DisplayUtils.dpToPx(context, cornerRadiusX), this.getHeight());
        path.arcTo(new RectF(0.0f, this.getHeight() - DisplayUtils.dpToPx(context, cornerRadiusY) * 2, 0.0f + DisplayUtils.dpToPx(context, cornerRadiusX) * 2, this.getHeight()), 90.0f, 90.0f);
        path.close();
        canvas.drawPath(path, this.cornerPaint);
    }

    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0.0f, DisplayUtils.dpToPx(context, cornerRadiusY));
        path.lineTo(0.0f, 0.0f);
        path.lineTo(DisplayUtils.dpToPx(context, cornerRadiusX), 0.0f);
        path.arcTo(new RectF(0.0f, 0.0f, DisplayUtils.dpToPx(context, cornerRadiusX) * 2, DisplayUtils.dpToPx(context, cornerRadiusY) * 2), -90.0f, -90.0f);
        path.close();
        canvas.drawPath(path, this.cornerPaint);
    }

    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - DisplayUtils.dpToPx(context, cornerRadiusX), getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - DisplayUtils.dpToPx(context, cornerRadiusY));
        path.arcTo(new RectF(getWidth() - DisplayUtils.dpToPx(context, cornerRadiusX) * 2, getHeight() - DisplayUtils.dpToPx(context, cornerRadiusY) * 2, getWidth(), getHeight()), 0.0f, 90.0f);
        path.close();
        canvas.drawPath(path, this.cornerPaint);
    }

    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), DisplayUtils.dpToPx(context, cornerRadiusY));
        path.lineTo(getWidth(), 0.0f);
        path.lineTo(getWidth() - DisplayUtils.dpToPx(context, cornerRadiusX), 0.0f);
        path.arcTo(new RectF(getWidth() - DisplayUtils.dpToPx(context, cornerRadiusX) * 2, 0.0f, getWidth() - 0.0f, DisplayUtils.dpToPx(context, cornerRadiusY) * 2 - 0.0f), -90.0f, 90.0f);
        path.close();
        canvas.drawPath(path, this.cornerPaint);
    }

    private void init(Context context, AttributeSet attributeSet) {
        this.context = context;
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // ARGB_8888 keeps an alpha channel, which the erased corners need in order to end up
            // transparent; a new bitmap is allocated on every draw. A zero width or height makes
            // createBitmap throw, which the catch logs, and nothing is drawn.
            Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas offscreenCanvas = new Canvas(bitmap);
            // The view content must be rendered first so the corner paths have something to erase;
            // drawing them earlier would clear nothing.
            super.draw(offscreenCanvas);
            drawTopLeftCorner(offscreenCanvas);
            drawTopRightCorner(offscreenCanvas);
            drawBottomLeftCorner(offscreenCanvas);
            drawBottomRightCorner(offscreenCanvas);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, this.bitmapPaint);
            bitmap.recycle();
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

}
