/*
 * A holder for one nested listener: swipes report an int direction, and onStart reports a boxed
 * touch flag.
 */
package com.velvevex.androidapp.maker.Common;

/**
 * Swipe callbacks of a screen. VideoPlayerActivity implements them: direction 4 (right) seeks 1 s
 * ahead and 3 (left) 1 s back; onStart tells whether a finger is down.
 */
public class GestureDetection {

    public interface SimpleGestureListener {
        void onSwipe(int direction);

        void onStart(Boolean isTouched);
    }
}
