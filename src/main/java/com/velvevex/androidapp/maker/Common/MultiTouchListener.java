/*
 * Turns the touch events of whatever view it is attached to into a drag or a pinch. onTouch
 * carries state from one event to the next: ACTION_DOWN records the first finger, a second finger
 * freezes the starting span and midpoint, MOVE either drags with the tracked finger or hands off
 * to applyMultiTouch, and lifting one of two fingers gives the drag back to the one that remains.
 * All motion goes into the view's translation, scale, rotation and pivot, so its layout position
 * never changes. The optional callback hears of the first finger down and of the gesture's end.
 */
package com.velvevex.androidapp.maker.Common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves a view with one finger and scales and (optionally) rotates it with two, through the view's
 * translation, scale and rotation. Touch coordinates arrive in the view's own (already
 * transformed) frame, so every gesture is measured against the point where it started and the
 * change is mapped back through the view's matrix.
 */
public class MultiTouchListener implements View.OnTouchListener {

    /**
     * MotionEvent pointer ids are never negative, so -1 cannot match a real finger.
     */
    private static final int INVALID_POINTER_ID = -1;

    private boolean isRotateEnabled = true;
    private boolean handleTransparency = false;
    /**
     * Clamp range for the pinch scale in applyMultiTouch; a pinch past either bound stops at that
     * bound.
     */
    private float minimumScale = 0.5f;
    private float maximumScale = 10.0f;
    private TouchCallbackListener touchCallbackListener;

    /**
     * An id rather than an index, because indexes shift as fingers come and go while ids stay
     * fixed; MOVE looks the index up afresh each time.
     */
    private int activePointerId = INVALID_POINTER_ID;
    /**
     * Set on ACTION_DOWN or when a finger takes over the drag, and not changed during the drag:
     * the view moves with the finger, so in the view's own frame the finger stays near this point
     * and each MOVE gives only the newest step.
     */
    private float prevX, prevY;
    /**
     * True only while a pinch started by a second finger is under way; cleared when one of two
     * fingers lifts or the gesture ends.
     */
    private boolean isMultiTouch = false;
    /**
     * Vector from finger 0 to finger 1 when the pinch began; its length is the reference for the
     * scale factor and its direction for the angle.
     */
    private Vector2D startSpan = new Vector2D();
    private float startFocusX, startFocusY;

    /**
     * onTouchCallback fires on the first finger down, onTouchUpCallback on the last finger up or a
     * cancel; both receive the view being moved.
     */
    public interface TouchCallbackListener {
        void onTouchCallback(View view);

        void onTouchUpCallback(View view);
    }

    public MultiTouchListener() {
    }

    /**
     * The setters return this so they can be chained. With rotation off, a pinch still scales and
     * moves the view, but the angle stays 0.
     */
    public MultiTouchListener enableRotation(boolean enable) {
        isRotateEnabled = enable;
        return this;
    }

    /**
     * When true, a touch that starts on a fully transparent pixel of an ImageView's bitmap is not
     * taken, so it reaches the views below.
     */
    public MultiTouchListener setHandleTransparecy(boolean handle) {
        handleTransparency = handle;
        return this;
    }

    /**
     * Nothing checks this against maximumScale: with a minimum above 10, the clamp in
     * applyMultiTouch always yields the minimum.
     */
    public MultiTouchListener setMinScale(float minScale) {
        minimumScale = minScale;
        return this;
    }

    public MultiTouchListener setOnTouchCallbackListener(TouchCallbackListener listener) {
        touchCallbackListener = listener;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Masking removes the pointer index, so POINTER_DOWN and POINTER_UP match whichever finger
        // caused them.
        int action = event.getActionMasked();
        // Returning false here leaves this listener out of the gesture, so the view's own
        // handling, and after it the views below, get the touch.
        if (action == MotionEvent.ACTION_DOWN && handleTransparency && isTransparentPixel(view, event.getX(), event.getY())) {
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                prevX = event.getX();
                prevY = event.getY();
                // At ACTION_DOWN there is exactly one pointer, at index 0.
                activePointerId = event.getPointerId(0);
                isMultiTouch = false;
                if (touchCallbackListener != null) {
                    touchCallbackListener.onTouchCallback(view);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger leaves the recorded start
                // span and focus as they are.
                if (event.getPointerCount() == 2) {
                    startSpan = new Vector2D(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                    startFocusX = (event.getX(0) + event.getX(1)) / 2f;
                    startFocusY = (event.getY(0) + event.getY(1)) / 2f;
                    isMultiTouch = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // If fewer than two pointers are left, the move falls back to a drag with the
                // tracked finger.
                if (isMultiTouch && event.getPointerCount() >= 2) {
                    applyMultiTouch(view, event);
                } else {
                    // findPointerIndex returns -1 when the tracked id is not in this event, and
                    // the move is then ignored.
                    int index = event.findPointerIndex(activePointerId);
                    if (index != -1) {
                        adjustTranslation(view, event.getX(index) - prevX, event.getY(index) - prevY);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left behind takes over the drag from where it is now.
                int upIndex = event.getActionIndex();
                // With two fingers, the survivor is whichever of indexes 0 and 1 did not lift.
                int newIndex = upIndex == 0 ? 1 : 0;
                // With more than two fingers down, a lift changes nothing here, and the pinch goes
                // on with the fingers now at indexes 0 and 1.
                if (event.getPointerCount() > 2) {
                    break;
                }
                isMultiTouch = false;
                // Starting again from the survivor's position stops the view from jumping by the
                // distance between the two fingers.
                prevX = event.getX(newIndex);
                prevY = event.getY(newIndex);
                activePointerId = event.getPointerId(newIndex);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = INVALID_POINTER_ID;
                isMultiTouch = false;
                if (touchCallbackListener != null) {
                    touchCallbackListener.onTouchUpCallback(view);
                }
                break;
        }
        // Every event after an accepted DOWN is consumed, so MOVE and UP keep reaching this
        // listener.
        return true;
    }

    /**
     * Each MOVE measures the current pair against the start span, but the factor multiplies the
     * current scale. Coordinates are in the already scaled frame, so the two match up: at scale 1
     * with a start span of 100, a spread to 150 gives factor 1.5 and scale 1.5. On the next event
     * the same fingers measure 100 in the new frame, so the factor is 1 and the scale holds.
     */
    private void applyMultiTouch(View view, MotionEvent event) {
        Vector2D span = new Vector2D(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
        float focusX = (event.getX(0) + event.getX(1)) / 2f;
        float focusY = (event.getY(0) + event.getY(1)) / 2f;
        float startLength = length(startSpan);
        // When the start span is zero (both fingers on one point), the factor is 1 rather than a
        // division by zero.
        float scaleFactor = startLength > 0 ? length(span) / startLength : 1f;
        float angle = 0f;
        if (isRotateEnabled && startLength > 0 && length(span) > 0) {
            angle = Vector2D.getAngle(new Vector2D(startSpan.x, startSpan.y), new Vector2D(span.x, span.y));
        }
        // Scale and rotate about the point where the gesture started, then follow the focus.
        computeRenderOffset(view, startFocusX, startFocusY);
        // The focus shift is measured in the view's frame; adjustTranslation maps it into the
        // parent's frame.
        adjustTranslation(view, focusX - startFocusX, focusY - startFocusY);
        // Example: scale 9 times 1.5 gives 13.5, which is clamped to 10.
        float scale = Math.max(minimumScale, Math.min(maximumScale, view.getScaleX() * scaleFactor));
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setRotation(adjustAngle(view.getRotation() + angle));
    }

    private static float length(Vector2D vector) {
        return (float) Math.sqrt(vector.x * vector.x + vector.y * vector.y);
    }

    /**
     * Wraps by a single turn: 190 becomes -170 and -200 becomes 160. A value more than a full turn
     * outside the range stays outside it.
     */
    private static float adjustAngle(float degrees) {
        if (degrees > 180.0f) {
            degrees -= 360.0f;
        } else if (degrees < -180.0f) {
            degrees += 360.0f;
        }
        return degrees;
    }

    /**
     * Moves the view by a distance measured in its own frame, mapped to the parent's frame.
     */
    private static void adjustTranslation(View view, float deltaX, float deltaY) {
        // mapVectors applies the view's scale and rotation but not its translation, which suits a
        // distance: at scale 2, a 10 px move in the view's frame becomes 20 px of translation.
        float[] delta = {deltaX, deltaY};
        view.getMatrix().mapVectors(delta);
        view.setTranslationX(view.getTranslationX() + delta[0]);
        view.setTranslationY(view.getTranslationY() + delta[1]);
    }

    /**
     * Moves the pivot to the given point without moving the view on screen.
     */
    private static void computeRenderOffset(View view, float pivotX, float pivotY) {
        // Skipping an unchanged pivot avoids needless property changes on every MOVE.
        if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
            return;
        }
        // Changing the pivot alone would shift a scaled or rotated view, so translation absorbs
        // the shift. With scale 2 and pivotX moved from 0 to 50, the view's origin maps 50 px
        // further left, so translationX grows by 50.
        float[] before = {0f, 0f};
        view.getMatrix().mapPoints(before);
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        float[] after = {0f, 0f};
        view.getMatrix().mapPoints(after);
        view.setTranslationX(view.getTranslationX() - (after[0] - before[0]));
        view.setTranslationY(view.getTranslationY() - (after[1] - before[1]));
    }

    /**
     * True when the point (in the view's frame) falls on a fully transparent pixel of an
     * ImageView's bitmap, or beside the picture. Other views are never transparent here.
     */
    private static boolean isTransparentPixel(View view, float x, float y) {
        if (!(view instanceof ImageView)) {
            return false;
        }
        ImageView imageView = (ImageView) view;
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null || bitmap.isRecycled() || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return false;
        }
        Matrix inverse = new Matrix();
        // If the image matrix cannot be inverted, invert returns false and leaves the inverse as
        // identity.
        imageView.getImageMatrix().invert(inverse);
        // The padding is removed first, because the image matrix works in the padded content area.
        float[] point = {x - imageView.getPaddingLeft(), y - imageView.getPaddingTop()};
        inverse.mapPoints(point);
        // Rescales from drawable units to bitmap pixels, which differ when the bitmap's density is
        // not the screen's: intrinsic width 100, bitmap width 200 and point 30 give pixel 60.
        int px = (int) (point[0] * bitmap.getWidth() / drawable.getIntrinsicWidth());
        int py = (int) (point[1] * bitmap.getHeight() / drawable.getIntrinsicHeight());
        if (px < 0 || py < 0 || px >= bitmap.getWidth() || py >= bitmap.getHeight()) {
            return true;
        }
        return Color.alpha(bitmap.getPixel(px, py)) == 0;
    }
}
