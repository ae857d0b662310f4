/*
 * Softens the edges of a cut-out bitmap and returns it to the eraser screen. onCreate takes
 * EraserActivity.bitmap as both the working and the original bitmap and blurs it once at radius 2.
 * Each seek bar change re-runs the effect on the original, so blur never accumulates, and progress
 * 0 restores the original. processingBitmap_Blur runs processBlurEffect on a worker thread behind
 * a modal progress dialog and swaps the result in when the dialog is dismissed. processBlurEffect
 * builds a blurred alpha mask, derives a shrunk and a grown copy of it, and recolours from
 * EraserActivity.orgBitmap inside them.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.velvevex.androidapp.maker.Common.ImageUtils;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.R;

public class SmootheningActivity extends AppCompatActivity implements View.OnClickListener {

    private SeekBar seekBar;
    private Activity activity;
    private ImageView imgDone, tbg_img;
    public ImageView main_img;
    /**
     * Static, so the latest result stays available to onClick. Both fields start as the same
     * object taken from EraserActivity.
     */
    public static Bitmap bitmap, originalBitmap;
    SharedPreferences sharedpreferences;
    private static final String MyPREFERENCES = "MyPrefs";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoothening);
        activity = this;
        Methods.toolbar(this, "Smoothening");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int toolbarHeight = ImageUtils.dpToPx(this, 50);
        int width = displayMetrics.widthPixels;
        tbg_img = findViewById(R.id.tbg_img);
        main_img = findViewById(R.id.main_img);
        seekBar = findViewById(R.id.seekbar);
        imgDone = findViewById(R.id.imgDone);
        imgDone.setOnClickListener(this);
        tbg_img.setImageResource(R.drawable.ic_background);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
        this.bitmap = EraserActivity.bitmap;
        this.originalBitmap = EraserActivity.bitmap;
        this.main_img.setImageBitmap(this.bitmap);
        // Progress 0 to 15 sets both the blur radius and the margin in pixels. setProgress runs
        // before the listener is attached, so the first blur is requested explicitly below.
        seekBar.setMax(15);
        seekBar.setProgress(2);
        processingBitmap_Blur(this.bitmap, seekBar.getProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // BlurMaskFilter needs a radius above 0, so zero skips the effect and shows the
                // original instead.
                if (progress == 0) {
                    SmootheningActivity.bitmap = SmootheningActivity.originalBitmap;
                    SmootheningActivity.this.main_img.setImageBitmap(SmootheningActivity.this.bitmap);
                } else {
                    SmootheningActivity.this.processingBitmap_Blur(SmootheningActivity.originalBitmap, progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgDone:
                // The caller receives the bitmap through this static field; the result Intent
                // carries no extras.
                Methods.bmpSmooth = bitmap;
                setResult(RESULT_OK, new Intent(activity, EraserActivity.class));
                finish();
                break;
        }
    }

    public void processingBitmap_Blur(final Bitmap original, final int progress) {
        // Indeterminate and non-cancelable, so the screen is blocked until the worker dismisses
        // it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Processing image...", true);
        progressDialog.setCancelable(false);
        // A one-slot array lets the worker thread hand its bitmap to the dismiss listener, since
        // both capture only final locals.
        final Bitmap[] result = new Bitmap[1];
        new Thread(new Runnable() {
            public void run() {
                result[0] = SmootheningActivity.this.processBlurEffect(original, progress);
                // Dismissing signals that result[0] is set; the listener below then applies it to
                // main_img.
                progressDialog.dismiss();
            }
        }).start();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                SmootheningActivity.bitmap = result[0];
                SmootheningActivity.this.main_img.setImageBitmap(SmootheningActivity.bitmap);
            }
        });
    }

    /**
     * Two masking passes. First, orgBitmap colours are kept inside the grown blurred mask. Then
     * that is kept inside the shrunk mask, so the final alpha is the product of both masks. If
     * blurring fails, src comes back unblurred.
     */
    public Bitmap processBlurEffect(Bitmap src, int progress) {
        try {
            Bitmap maskedColours = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
            // Colours come from EraserActivity.orgBitmap, scaled without filtering to src's size;
            // src contributes only its alpha shape.
            Bitmap colours = Bitmap.createScaledBitmap(EraserActivity.orgBitmap, src.getWidth(), src.getHeight(), false);
            Bitmap[] blurAlpha = getBlurAlpha(src, progress);
            Canvas canvas = new Canvas();
            canvas.setBitmap(maskedColours);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // blurAlpha[1] is the grown mask, drawn first as the destination whose alpha SRC_IN
            // keeps.
            canvas.drawBitmap(blurAlpha[1], 0.0f, 0.0f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(colours, 0.0f, 0.0f, paint);
            Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
            Canvas resultCanvas = new Canvas();
            resultCanvas.setBitmap(result);
            Paint resultPaint = new Paint();
            resultPaint.setAntiAlias(true);
            // blurAlpha[0] is the shrunk mask, which sets how far inside the border the fade
            // begins.
            resultCanvas.drawBitmap(blurAlpha[0], 0.0f, 0.0f, resultPaint);
            resultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            resultCanvas.drawBitmap(maskedColours, 0.0f, 0.0f, resultPaint);
            return result;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return src;
        }
    }

    public Bitmap[] getBlurAlpha(Bitmap bitmap, int progress) {
        Bitmap blurred = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        // extractAlpha keeps only the alpha channel, so the blur works on the shape, not the
        // colours.
        Bitmap alpha = bitmap.extractAlpha();
        Canvas canvas = new Canvas();
        canvas.setBitmap(blurred);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The radius in pixels equals progress, so the edge spreads further as the bar moves
        // right.
        paint.setMaskFilter(new BlurMaskFilter(progress, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(alpha, 0.0f, 0.0f, paint);
        // Index 0 is shrunk by progress on each side and index 1 is grown by progress;
        // processBlurEffect relies on that order.
        return new Bitmap[]{getresizedAlpha(blurred, progress), getresizedAlphaInc(blurred, progress)};
    }

    public Bitmap getresizedAlpha(Bitmap source, int progress) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        // For a 100x100 source and progress 3, the copy is 94x94 drawn at (3,3), leaving a 3-pixel
        // transparent border. A side of 2*progress or less makes the scale size invalid.
        int shrink = progress * 2;
        Bitmap scaled = Bitmap.createScaledBitmap(source, source.getWidth() - shrink, source.getHeight() - shrink, true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(result);
        canvas.drawBitmap(scaled, progress, progress, null);
        return result;
    }

    public Bitmap getresizedAlphaInc(Bitmap source, int progress) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        int grow = progress * 2;
        // For a 100x100 source and progress 3, the copy is 106x106 drawn at (-3,-3), so it stays
        // centred and the outer 3 pixels on each side fall off the canvas.
        Bitmap scaled = Bitmap.createScaledBitmap(source, source.getWidth() + grow, source.getHeight() + grow, true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(result);
        canvas.drawBitmap(scaled, -progress, -progress, null);
        return result;
    }

}
