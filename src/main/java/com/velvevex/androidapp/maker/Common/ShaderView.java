/*
 * Draws the magnifier from state pushed in by updateShaderView: each update stores the values and
 * invalidates, and onDraw builds fresh shaders from them. The background choice is read from
 * EraserActivity's static fields at draw time, so it follows those fields without its own update.
 */
package com.velvevex.androidapp.maker.Common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.velvevex.androidapp.maker.Activity.EraserActivity;

/**
 * The eraser's magnifier: while a stroke is drawn, a circle in a top corner shows the area around
 * the brush twice as large, over the checkerboard (EraserActivity.curBgType 2, from
 * EraserActivity.bgCircleBit) or over white (type 1). It moves to the other corner when the
 * finger comes near, and never takes touches.
 */
public class ShaderView extends View {

    /**
     * Applies to both the picture and the red brush ring.
     */
    private static final float ZOOM = 2f;

    private Bitmap source;
    /**
     * brushX, brushY and brushRadius are in the source bitmap's pixels; fingerX and fingerY are in
     * this view's coordinates.
     */
    private float brushX, brushY, brushRadius, fingerX, fingerY;
    private boolean isShowing = false;

    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public ShaderView(Context context) {
        super(context);
        setClickable(false);
        setFocusable(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);
        borderPaint.setColor(Color.WHITE);
    }

    /**
     * The picture being edited, the brush in its pixels, the finger in this view's frame, and
     * whether a stroke is under way (the magnifier hides otherwise).
     */
    public void updateShaderView(Bitmap source, float brushX, float brushY, float brushRadius, float fingerX, float fingerY, boolean show) {
        this.source = source;
        this.brushX = brushX;
        this.brushY = brushY;
        this.brushRadius = brushRadius;
        this.fingerX = fingerX;
        this.fingerY = fingerY;
        this.isShowing = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getWidth() is 0 before the first layout, and then there is nothing to size the circle
        // from.
        if (!isShowing || source == null || source.isRecycled() || getWidth() == 0) {
            return;
        }
        // Example: a 900x1600 view gives size 300 and margin 30, so the circle sits at left 30,
        // top 30, radius 150.
        float size = Math.min(getWidth(), getHeight()) / 3f;
        float margin = size / 10f;
        float left = margin;
        // Keeps out from under the finger.
        if (fingerX < left + size + margin && fingerY < margin + size + margin) {
            left = getWidth() - size - margin;
        }
        float centerX = left + size / 2f;
        float centerY = margin + size / 2f;
        float circleRadius = size / 2f;

        // The checkerboard tiles with REPEAT, so it fills a circle of any size.
        if (EraserActivity.curBgType == 2 && EraserActivity.bgCircleBit != null && !EraserActivity.bgCircleBit.isRecycled()) {
            backgroundPaint.setColor(Color.WHITE);
            backgroundPaint.setShader(new BitmapShader(EraserActivity.bgCircleBit, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        } else {
            backgroundPaint.setShader(null);
            backgroundPaint.setColor(Color.WHITE);
        }
        canvas.drawCircle(centerX, centerY, circleRadius, backgroundPaint);

        // CLAMP repeats the edge pixels, so a brush near the picture's border shows stretched edge
        // colour rather than a gap.
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        matrix.reset();
        // Scale comes first, then translation, so the brush point lands on the circle's centre. A
        // brush at (100, 50) with centre (180, 180) gives a translation of (-20, 80).
        matrix.postScale(ZOOM, ZOOM);
        matrix.postTranslate(centerX - brushX * ZOOM, centerY - brushY * ZOOM);
        shader.setLocalMatrix(matrix);
        imagePaint.setShader(shader);
        canvas.drawCircle(centerX, centerY, circleRadius, imagePaint);

        borderPaint.setColor(Color.RED);
        // The red ring shows the brush at the same zoom, capped so it never spills past the
        // magnifier.
        canvas.drawCircle(centerX, centerY, Math.min(brushRadius * ZOOM, circleRadius), borderPaint);
        borderPaint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY, circleRadius, borderPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets every touch pass through to the views underneath.
        return false;
    }
}
