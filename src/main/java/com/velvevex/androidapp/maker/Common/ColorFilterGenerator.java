/*
 * Builds ColorMatrixColorFilter objects for brightness, contrast, saturation, exposure, hue and
 * colour temperature. Each method makes a fresh 4x5 matrix whose last column adds an offset on the
 * 0..255 channel scale and whose fourth row passes alpha through unchanged. The slider methods
 * share clamp, so out-of-range input is held at the ends rather than rejected; adjustTemperature
 * takes raw colour components instead.
 */
package com.velvevex.androidapp.maker.Common;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour matrices for the editor's adjustments. Every adjust method takes a value from -100 to
 * 100 (clamped) where 0 gives the identity matrix, so a bar at its midpoint leaves the photo as
 * it is.
 */
public class ColorFilterGenerator {

    // Luminance weights (Rec. 709) used by the saturation and hue matrices.
    private static final float LUM_R = 0.213f;
    private static final float LUM_G = 0.715f;
    private static final float LUM_B = 0.072f;

    /**
     * Adds the same offset to red, green and blue: -100..100 gives about -127..+127.
     */
    public static ColorFilter adjustBrightness(int value) {
        // Example: 50 gives an offset of 63.5; 200 is clamped to 100 and gives 127.
        float offset = clamp(value) * 1.27f;
        ColorMatrix cm = new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * Scales the channels around mid-grey: -100 gives flat grey, 100 doubles the contrast.
     */
    public static ColorFilter adjustContrast(int value) {
        float scale = 1f + clamp(value) / 100f;
        // The offset keeps mid-grey fixed. At 100 the scale is 2 and the offset -127.5, so an
        // input of 127.5 maps to 255 - 127.5 = 127.5. At -100 the scale is 0 and every channel
        // becomes 127.5.
        float translate = (1f - scale) * 127.5f;
        ColorMatrix cm = new ColorMatrix(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * -100 gives greyscale, 100 doubles the saturation.
     */
    public static ColorFilter adjustSaturation(int value) {
        float s = 1f + clamp(value) / 100f;
        // At s = 0 every row becomes the luminance weights, which sum to 1, so each channel turns
        // into the pixel's luminance. At s = 1 those terms vanish and the identity remains.
        float is = 1f - s;
        float r = LUM_R * is;
        float g = LUM_G * is;
        float b = LUM_B * is;
        ColorMatrix cm = new ColorMatrix(new float[]{
                r + s, g, b, 0, 0,
                r, g + s, b, 0, 0,
                r, g, b + s, 0, 0,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * Multiplies the channels by 2^(value/100): one photographic stop darker at -100, one brighter
     * at 100.
     */
    public static ColorFilter adjustExposure(int value) {
        // Example: 50 gives 2^0.5, about 1.41 times each channel; 0 gives 1.
        float m = (float) Math.pow(2, clamp(value) / 100f);
        ColorMatrix cm = new ColorMatrix(new float[]{
                m, 0, 0, 0, 0,
                0, m, 0, 0, 0,
                0, 0, m, 0, 0,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * Rotates the hue while keeping the luminance: -100..100 gives -180..180 degrees.
     */
    public static ColorFilter adjustHue(int value) {
        // At 0 the cosine is 1 and the sine 0, which reduces the matrix to the identity; at 100
        // the angle is pi.
        double angle = clamp(value) / 100f * Math.PI;
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        ColorMatrix cm = new ColorMatrix(new float[]{
                LUM_R + cos * (1 - LUM_R) + sin * (-LUM_R), LUM_G + cos * (-LUM_G) + sin * (-LUM_G), LUM_B + cos * (-LUM_B) + sin * (1 - LUM_B), 0, 0,
                LUM_R + cos * (-LUM_R) + sin * (0.143f), LUM_G + cos * (1 - LUM_G) + sin * (0.140f), LUM_B + cos * (-LUM_B) + sin * (-0.283f), 0, 0,
                LUM_R + cos * (-LUM_R) + sin * (-(1 - LUM_R)), LUM_G + cos * (-LUM_G) + sin * (LUM_G), LUM_B + cos * (1 - LUM_B) + sin * (LUM_B), 0, 0,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * Scales each channel by the picked colour's component (0..255): white leaves the photo as it
     * is, a bluish colour cools it and an orange one warms it.
     */
    public static ColorFilter adjustTemperature(int r, int g, int b) {
        // Example: a picked colour of (255, 255, 255) puts 1 on the diagonal, the identity;
        // lowering blue to 200 scales blue by about 0.78.
        ColorMatrix cm = new ColorMatrix(new float[]{
                r / 255f, 0, 0, 0, 0,
                0, g / 255f, 0, 0, 0,
                0, 0, b / 255f, 0, 0,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * Returns the value held to -100..100 as a float, so callers divide without integer
     * truncation.
     */
    private static float clamp(int value) {
        return Math.max(-100, Math.min(100, value));
    }
}
