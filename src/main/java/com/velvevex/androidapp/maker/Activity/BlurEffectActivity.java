/*
 * Lets the user blur the editor's background behind the cut-out with a seek bar, and returns the
 * result through static fields of Methods. onCreate scales Methods.bmpBackground to the screen
 * area once, into source. Each move of the bar calls showBlur, which runs blur on a new thread and
 * posts the result to the UI thread. The result is kept only if the bar is still at that value.
 * onClick reuses that result when it matches the bar's current position and otherwise blurs
 * synchronously, then stores the picture and the position in Methods. blur runs three
 * column-then-row passes of boxBlur, and boxBlur repeats edge pixels through clamp.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.velvevex.androidapp.maker.Common.ImageUtils;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.R;

/**
 * Blurs the editor's current background (Methods.bmpBackground, never an already blurred copy) by
 * the seek bar, which starts where it was left (Methods.blurProgress). Done hands the blurred
 * picture back through Methods.bmpBlur.
 */
public class BlurEffectActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The seek bar's maximum, and so the largest radius: at 25 each box window spans 51 pixels.
     */
    private static final int MAX_BLUR = 25;

    private Activity activity;
    private ImageView imgBackground, imgCutOut, imgDone;
    private SeekBar seekBar;
    private Bitmap source, blurred;
    /**
     * The bar position that blurred was made for. It starts at -1, a value the bar never reports,
     * so Done blurs by itself until a preview has been shown.
     */
    private int blurredProgress = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blur_effect);
        activity = this;
        Methods.toolbar(activity, "Blur");
        imgBackground = findViewById(R.id.imgBackground);
        imgCutOut = findViewById(R.id.imgCutOut);
        imgDone = findViewById(R.id.imgDone);
        seekBar = findViewById(R.id.seekBar);
        imgDone.setOnClickListener(this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The same bounds as the editor's background, which shows the result as it is.
        source = ImageUtils.resizeBitmap(Methods.bmpBackground, displayMetrics.widthPixels,
                displayMetrics.heightPixels - ImageUtils.dpToPx(activity, 105));
        // resizeBitmap's null result ends the screen here; the return keeps the rest of onCreate
        // from using a null source.
        if (source == null) {
            Toast.makeText(activity, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (Methods.bmpCutOut != null) {
            imgCutOut.setImageBitmap(Methods.bmpCutOut);
        }
        seekBar.setMax(MAX_BLUR);
        // A position stored earlier is capped at MAX_BLUR before it is applied.
        seekBar.setProgress(Math.min(Methods.blurProgress, MAX_BLUR));
        // The listener is attached only on the next line, so setting the progress does not draw a
        // preview; this call draws the first one.
        showBlur(seekBar.getProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showBlur(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Blurs on a worker thread; only the result for the bar's latest position is shown.
     */
    private void showBlur(final int progress) {
        // Every bar change starts its own thread, and these threads can finish in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // source is never reassigned after onCreate, so every worker thread reads the same
                // picture.
                final Bitmap result = blur(source, progress);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops stale results. For example, the bar moves 5 then 12: whichever of
                        // the two threads finishes, the one for 5 is discarded, because the bar
                        // now reads 12.
                        if (seekBar.getProgress() == progress) {
                            blurred = result;
                            blurredProgress = progress;
                            imgBackground.setImageBitmap(result);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgDone) {
            int progress = seekBar.getProgress();
            // Done pressed before the worker for this position has posted, or after a stale
            // result, blurs here on the UI thread, so the returned picture always matches the bar.
            if (blurredProgress != progress) {
                blurred = blur(source, progress);
            }
            Methods.bmpBlur = blurred;
            Methods.blurProgress = progress;
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Three passes of a box blur of the given radius in each direction, close to a Gaussian blur.
     * Radius 0 gives an unblurred copy.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        // A mutable ARGB_8888 copy, so setPixels works and source stays unblurred for later
        // positions.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return result;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        // temp holds the output of the first pass of each round; the second pass writes back into
        // pixels.
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            // The first call treats each of the w columns as a line of h pixels, with neighbours w
            // apart in the array. The second call treats each of the h rows as a line of w pixels,
            // with neighbours next to each other.
            boxBlur(pixels, temp, w, h, radius, 1, w);
            boxBlur(temp, pixels, h, w, radius, w, 1);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel with its radius neighbours along lines of the given length; step is the
     * distance between neighbours and lineStep the distance between lines (edges repeat).
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int radius, int lineStep, int step) {
        // Pixels averaged per output pixel; radius 2 gives 5.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Fills the sum for the window centred on index 0. With radius 2, indexes -2 and -1
            // clamp to 0, so pixel 0 counts three times.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha in 0..255 instead of sign-extending it. Each
                // channel sum is at most 255 * window, so each average fits back into 8 bits.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates each channel average.
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window: removing i-radius and adding i+radius+1 gives the sum centred
                // on i+1. For example, radius 1 moves from indexes {0,0,1} to {0,1,2}. Each line
                // costs the same whatever the radius.
                int leaving = in[start + clamp(i - radius, length) * step];
                int entering = in[start + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    /**
     * Repeats the first or last pixel past the ends: -3 gives 0, and length gives length-1.
     */
    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
