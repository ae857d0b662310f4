package com.velvevex.androidapp.maker.Common;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a screen's touch events into swipes. A drag that ends in a fling counts as a swipe in the
 * direction the finger moved the most: left or right when it went further sideways, up or down
 * otherwise. The listener hears onStart(true) when a finger goes down and onStart(false) when it
 * lifts. The screen passes each of its touch events to onTouchEvent.
 */
public class GestureDetection extends GestureDetector.SimpleOnGestureListener {

    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;

    /**
     * A swipe must cover at least this many pixels along its main direction, at no less than this
     * many pixels per second.
     */
    private int swipeMinDistance = 100;
    private int swipeMinVelocity = 100;

    private GestureDetector detector;
    private SimpleGestureListener listener;

    public interface SimpleGestureListener {
        void onSwipe(int direction);

        void onStart(Boolean isTouched);
    }

    public GestureDetection(Activity activity, SimpleGestureListener listener) {
        this.listener = listener;
        this.detector = new GestureDetector(activity, this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onStart(false);
        }
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        listener.onStart(true);
        // The detector only reports a fling for a gesture whose down event was accepted.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null) {
            return false;
        }
        float dx = e2.getRawX() - e1.getRawX();
        float dy = e2.getRawY() - e1.getRawY();

        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) >= swipeMinDistance && Math.abs(velocityX) >= swipeMinVelocity) {
                listener.onSwipe(dx > 0 ? SWIPE_RIGHT : SWIPE_LEFT);
                return true;
            }
        } else {
            if (Math.abs(dy) >= swipeMinDistance && Math.abs(velocityY) >= swipeMinVelocity) {
                // Screen y grows downwards, so a finger moving up gives a negative dy.
                listener.onSwipe(dy > 0 ? SWIPE_DOWN : SWIPE_UP);
                return true;
            }
        }
        return false;
    }
}
