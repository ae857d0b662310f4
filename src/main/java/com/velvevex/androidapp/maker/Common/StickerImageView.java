/*
 * Builds a sticker from four children stacked in a FrameLayout. The image and dashed border are
 * inset by half a handle on every side, and the two handles are pinned to opposite corners of the
 * full frame, so each handle's centre sits on a corner of the border. The outer size is always the
 * content size plus one handle, and setContentSize is the one place that keeps this rule and the
 * minimum side. Sizing happens in two stages: the constructor sets a default square, then
 * fitToParent resizes from the bitmap once attached. Body drags change translation, while the
 * scale handle changes the layout size and rotation.
 */
package com.velvevex.androidapp.maker.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvevex.androidapp.maker.R;

/**
 * A movable sticker for the photo editor. It is added to a RelativeLayout without layout params:
 * it brings its own, sized from its bitmap (at most 60% of the parent's width) and centred in the
 * parent. Dragging the sticker moves it, dragging the corner handle scales and rotates it around
 * its centre, and the X handle removes it. The dashed border and both handles are the controls:
 * setControlItemsHidden(true) hides them, and any touch on the sticker shows them again.
 */
public class StickerImageView extends FrameLayout {

    private static final int HANDLE_DP = 28;
    private static final int DEFAULT_SIDE_DP = 150;
    private static final int MIN_SIDE_DP = 30;

    private final ImageView imgSticker;
    private final View viewBorder;
    private final TextView tvDelete, tvScale;
    private final int handleSize;

    /**
     * The unscaled content size (bitmap pixels, or the default side before any bitmap); only
     * fitToParent reads it.
     */
    private int contentWidth, contentHeight;
    /**
     * Makes fitToParent run once per bitmap: it is set after sizing and reset by setImageBitmap.
     */
    private boolean sizedToParent = false;

    // Drag state, in the parent's screen coordinates.
    private float lastRawX, lastRawY;
    // Scale/rotate state, relative to the sticker's centre on screen.
    private float startDistance, startAngle, startRotation;
    /**
     * The content size without handles at the start of the scale gesture; every MOVE scales from
     * it, so rounding does not build up.
     */
    private int startWidth, startHeight;

    public StickerImageView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // At density 3 the handle is 84 px and the inset is 42 px.
        handleSize = (int) (HANDLE_DP * density);
        int half = handleSize / 2;

        imgSticker = new ImageView(context);
        // Later sizes keep the bitmap's aspect ratio, so stretching to the box is uniform.
        imgSticker.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.setMargins(half, half, half, half);
        addView(imgSticker, contentParams);

        viewBorder = new View(context);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        // The stroke is 2 dp wide, dashed 6 dp on, 4 dp off.
        border.setStroke((int) (2 * density), Color.WHITE, 6 * density, 4 * density);
        viewBorder.setBackground(border);
        LayoutParams borderParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        borderParams.setMargins(half, half, half, half);
        addView(viewBorder, borderParams);

        tvDelete = makeHandle(context, "X", R.drawable.ic_sticker_delete, Gravity.TOP | Gravity.START);
        tvScale = makeHandle(context, "\u2194", R.drawable.ic_sticker_scale, Gravity.BOTTOM | Gravity.END);

        tvDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the sticker is detached the click does nothing.
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(StickerImageView.this);
                }
            }
        });
        // The handle has its own listener, so its drags never reach the body's onTouchEvent and
        // never move the sticker.
        tvScale.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onScaleHandleTouch(event);
            }
        });

        int side = (int) (DEFAULT_SIDE_DP * density);
        contentWidth = side;
        contentHeight = side;
        // These params are set before the sticker is added, so a parent's addView without params
        // keeps them and centres the sticker.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(side + handleSize, side + handleSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
    }

    private TextView makeHandle(Context context, String label, int background, int gravity) {
        TextView handle = new TextView(context);
        handle.setText(label);
        handle.setTextColor(Color.WHITE);
        handle.setTextSize(12);
        handle.setGravity(Gravity.CENTER);
        handle.setBackgroundResource(background);
        addView(handle, new LayoutParams(handleSize, handleSize, gravity));
        return handle;
    }

    public void setImageBitmap(Bitmap bitmap) {
        imgSticker.setImageBitmap(bitmap);
        // A null or zero-sized bitmap keeps the current size.
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            contentWidth = bitmap.getWidth();
            contentHeight = bitmap.getHeight();
            sizedToParent = false;
            fitToParent();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent is known from here on, so a sticker given its bitmap before being added is
        // sized at this point.
        fitToParent();
    }

    /**
     * Sizes the sticker from its bitmap, no wider than 60% of the parent and no smaller than the
     * minimum side. It runs once the parent is known (and again for a new bitmap).
     */
    private void fitToParent() {
        // If the sticker is already sized or has no View parent, nothing happens.
        if (sizedToParent || !(getParent() instanceof View)) {
            return;
        }
        View parent = (View) getParent();
        // A parent not yet laid out has width 0, and then 300 dp is the cap. A parent 1080 px wide
        // gives 648, so a 1000x500 bitmap becomes 648x324.
        int maxSide = parent.getWidth() > 0 ? parent.getWidth() * 6 / 10
                : (int) (DEFAULT_SIDE_DP * 2 * getResources().getDisplayMetrics().density);
        // Capped at 1, so a small bitmap keeps its pixel size and is never enlarged.
        float scale = Math.min(1f, maxSide / (float) Math.max(contentWidth, contentHeight));
        setContentSize(Math.round(contentWidth * scale), Math.round(contentHeight * scale));
        sizedToParent = true;
    }

    private void setContentSize(int width, int height) {
        int minSide = (int) (MIN_SIDE_DP * getResources().getDisplayMetrics().density);
        // Both sides grow by the same factor: with a 90 px minimum (density 3), 300x60 becomes
        // 450x90.
        if (width < minSide || height < minSide) {
            float up = minSide / (float) Math.min(width, height);
            width = Math.round(width * up);
            height = Math.round(height * up);
        }
        // The constructor always sets layout params, so they are read back and only the size
        // changes; setting them again triggers a new layout.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width + handleSize;
        params.height = height + handleSize;
        setLayoutParams(params);
    }

    public void setControlItemsHidden(boolean isHidden) {
        // INVISIBLE rather than GONE keeps the handles laid out in their corners, so hiding does
        // not change the frame.
        int visibility = isHidden ? View.INVISIBLE : View.VISIBLE;
        viewBorder.setVisibility(visibility);
        tvDelete.setVisibility(visibility);
        tvScale.setVisibility(visibility);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A touch anywhere on the sticker, handles included, shows the controls again.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setControlItemsHidden(false);
            // Moves the sticker to the end of its parent's child order, so it draws above the
            // other stickers.
            bringToFront();
        }
        // Never intercepting lets the handles still receive their own clicks and drags.
        return false;
    }

    /**
     * One finger on the sticker body moves it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling or gesture-handling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Raw screen coordinates are used because the view moves under the finger; local
                // coordinates would shift with it.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(getTranslationX() + event.getRawX() - lastRawX);
                setTranslationY(getTranslationY() + event.getRawY() - lastRawY);
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The corner handle: the distance from the sticker's centre sets the size, the angle around
     * the centre sets the rotation.
     */
    private boolean onScaleHandleTouch(MotionEvent event) {
        int[] location = new int[2];
        ((View) getParent()).getLocationOnScreen(location);
        // The centre stays put while resizing and rotating: the layout rule keeps the sticker
        // centred in its parent, and rotation turns about the default pivot, which is the centre.
        float centerX = location[0] + getLeft() + getTranslationX() + getWidth() / 2f;
        float centerY = location[1] + getTop() + getTranslationY() + getHeight() / 2f;
        float dx = event.getRawX() - centerX;
        float dy = event.getRawY() - centerY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // Distance and angle from the centre to the finger at the start; later moves
                // compare against both.
                startDistance = (float) Math.hypot(dx, dy);
                startAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
                startRotation = getRotation();
                // The handle is subtracted to get the content size alone, which setContentSize
                // expects.
                startWidth = getWidth() - handleSize;
                startHeight = getHeight() - handleSize;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A start exactly on the centre gives distance 0; the size is then left alone and
                // only rotation applies.
                if (startDistance > 0) {
                    // Example: starting 200 px from the centre and now 300 px away gives ratio
                    // 1.5, so 400x200 content becomes 600x300.
                    float ratio = (float) Math.hypot(dx, dy) / startDistance;
                    setContentSize(Math.round(startWidth * ratio), Math.round(startHeight * ratio));
                }
                // The change in angle is added to the rotation at the start: 45° to 90° adds 45°.
                // When atan2 wraps from 180 to -180, the value shifts by 360, which looks the
                // same.
                setRotation(startRotation + (float) Math.toDegrees(Math.atan2(dy, dx)) - startAngle);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return true;
        }
        return false;
    }
}
