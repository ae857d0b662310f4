package com.velvevex.androidapp.maker.Common;

import android.graphics.PointF;

public class Vector2D extends PointF {
    public Vector2D(float x, float y) {
        super(x, y);
    }

    public Vector2D() {

    }

    // Signed angle in degrees from v1 to v2; normalizes both vectors in place.
    public static float getAngle(Vector2D v1, Vector2D v2) {
        v1.normalize();
        v2.normalize();
        return (float) ((Math.atan2(v2.y, v2.x) - Math.atan2(v1.y, v1.x)) * (180 / Math.PI));
    }

    /**
     * A zero-length vector divides zero by zero here, leaving x and y as NaN.
     */
    public void normalize() {
        float d = (float) Math.sqrt(x * x + y * y);
        x /= d;
        y /= d;
    }

}
