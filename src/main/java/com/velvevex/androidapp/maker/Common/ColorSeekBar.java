/*
 * A custom view that draws a gradient bar with a thumb and turns touch into a colour.
 * onSizeChanged lays the bar out between thumb-sized insets and builds its gradient, and onDraw
 * places the thumb by colorBarPosition. onTouchEvent maps the touch x back to a position and hands
 * it to setColorBarPosition, the one place that clamps, redraws and notifies. getColor samples the
 * seeds with the same even spacing as the gradient, so the thumb's fill matches the bar under it.
 */
package com.velvevex.androidapp.maker.Common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour bar with a thumb. The bar runs through its colour seeds (cool blue, white in
 * the middle, warm orange) and the thumb position 0..100 picks the interpolated colour, so
 * position 50 is plain white. Every change of position, by touch or by setColorBarPosition, is
 * reported to the OnColorChangeListener.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        /**
         * The alpha argument is always 0 here.
         */
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private static final int MAX_POSITION = 100;

    private final int[] colorSeeds = {0xFF8CB4FF, 0xFFFFFFFF, 0xFFFFB464};
    /**
     * Starts at the middle, which is the white seed.
     */
    private int colorBarPosition = MAX_POSITION / 2;
    // No alpha bar is drawn: the picked colour is always opaque.
    private int alphaBarPosition = 0;
    private OnColorChangeListener onColorChangeListener;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF barRect = new RectF();
    private final float density;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setStrokeWidth(2 * density);
        thumbBorderPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangeListener(OnColorChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }

    public void setColorBarPosition(int position) {
        // Positions outside 0..100, such as a touch past either end of the bar, are clamped here.
        colorBarPosition = Math.max(0, Math.min(MAX_POSITION, position));
        invalidate();
        if (onColorChangeListener != null) {
            onColorChangeListener.onColorChangeListener(colorBarPosition, alphaBarPosition, getColor());
        }
    }

    /**
     * The colour at the current position, interpolated between the two neighbouring seeds.
     */
    private int getColor() {
        // The position is mapped onto the seed array, so with three seeds 0..100 becomes 0..2.
        // Example: 25 gives f = 0.5, so i = 0 and t = 0.5, halfway between the first seed and
        // white; 50 gives exactly white.
        float f = colorBarPosition / (float) MAX_POSITION * (colorSeeds.length - 1);
        // At 100, f is 2; capping i at 1 makes t = 1, the last seed, instead of reading past the
        // array.
        int i = Math.min((int) f, colorSeeds.length - 2);
        float t = f - i;
        int c0 = colorSeeds[i];
        int c1 = colorSeeds[i + 1];
        return Color.rgb(mix(Color.red(c0), Color.red(c1), t),
                mix(Color.green(c0), Color.green(c1), t),
                mix(Color.blue(c0), Color.blue(c1), t));
    }

    private static int mix(int a, int b, float t) {
        return Math.round(a + (b - a) * t);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 32 dp of height; the width comes from the parent's spec.
        int wantedHeight = (int) (32 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = thumbRadius();
        float barHeight = 6 * density;
        // The bar is inset by the thumb radius on each side, so the thumb at 0 or 100 stays inside
        // the view.
        barRect.set(getPaddingLeft() + radius, h / 2f - barHeight / 2, w - getPaddingRight() - radius, h / 2f + barHeight / 2);
        // Null positions spread the seeds evenly, matching getColor's even split.
        barPaint.setShader(new LinearGradient(barRect.left, 0, barRect.right, 0, colorSeeds, null, Shader.TileMode.CLAMP));
    }

    private float thumbRadius() {
        // Shrinks the thumb on short views so the circle and its border stroke fit the height.
        return Math.min(10 * density, getHeight() / 2f - 2 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(barRect, barRect.height() / 2, barRect.height() / 2, barPaint);
        // The inverse of the mapping in onTouchEvent.
        float x = barRect.left + barRect.width() * colorBarPosition / MAX_POSITION;
        thumbPaint.setColor(getColor());
        canvas.drawCircle(x, getHeight() / 2f, thumbRadius(), thumbPaint);
        canvas.drawCircle(x, getHeight() / 2f, thumbRadius(), thumbBorderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the bar has no width, and dividing by it below would give no usable
        // position.
        if (!isEnabled() || barRect.width() <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag; there is no break, so a
                // press is also handled as a move.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int position = Math.round((event.getX() - barRect.left) / barRect.width() * MAX_POSITION);
                // Moves that leave the position unchanged are skipped, but a press always reports,
                // even on the current position.
                if (position != colorBarPosition || event.getAction() == MotionEvent.ACTION_DOWN) {
                    setColorBarPosition(position);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
