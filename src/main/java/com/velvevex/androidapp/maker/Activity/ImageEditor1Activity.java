/*
 * Hosts a photo editing screen where a cutout image is placed over a background, which may have an
 * overlay, and the combined layout is exported as a PNG. onCreate wires the buttons, then loads a
 * background through setDefaultBackground and the first stored cutout through setCutOut. The
 * buttons open sub-activities for background, blur, erasing and cutout choice, and
 * onActivityResult reads their results from static fields in Methods before refreshing the views.
 * Flip mirrors the current cutout bitmaps. Done draws main_rel into a bitmap, writes it to
 * Temp.png and opens ImageEditor2Activity.
 */
package com.velvevex.androidapp.maker.Activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.ImageUtils;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Common.MultiTouchListener;
import com.velvevex.androidapp.maker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@SuppressLint("ClickableViewAccessibility")
public class ImageEditor1Activity extends AppCompatActivity implements MultiTouchListener.TouchCallbackListener, View.OnClickListener {

    private Activity activity;
    public ImageView imgMain, imgOverlay, cutout_img;
    /**
     * Only setDefaultBackground changes this, setting it to false when the "isFromSuggest" extra
     * is present. Because it is static and nothing here sets it back to true, later instances also
     * refuse blur.
     */
    public static boolean isBlurEnable = true;
    private ImageView imgAutoCut, imgCutOut, imgFlipPhoto, imgBackground, imgBlurEffect, imgDone;
    /**
     * These are the target size for every background and overlay resize: the full screen width,
     * and the screen height minus 105 dp.
     */
    public int width, height;
    private Intent intent;
    /**
     * bitmap holds the resized current background, and originalBitmap points to the same object
     * rather than a copy.
     */
    public static Bitmap bitmap, originalBitmap;
    private Uri imageUri;
    /**
     * addCutOutImage sets both to the same cutout. Each flip replaces both with new mirrored
     * bitmaps, but only tempBit is displayed.
     */
    public Bitmap dstBit, tempBit;
    public RelativeLayout main_rel;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor1);
        activity = ImageEditor1Activity.this;
        AdManager.admobInterstitialAd_Show(ImageEditor1Activity.this);
        Methods.toolbar(activity, "Editor");
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int heightscreen = displayMetrics.heightPixels;
        width = displayMetrics.widthPixels;
        // The 105 dp is converted to pixels before the subtraction, so the resize height excludes
        // that fixed strip of the screen.
        height = (heightscreen - ImageUtils.dpToPx(ImageEditor1Activity.this, 105));
        imgMain = findViewById(R.id.imgMain);
        imgOverlay = findViewById(R.id.imgOverlay);
        cutout_img = findViewById(R.id.cutout_img);
        main_rel = findViewById(R.id.main_rel);
        imgDone = findViewById(R.id.imgDone);
        imgAutoCut = findViewById(R.id.imgAutoCut);
        imgCutOut = findViewById(R.id.imgCutOut);
        imgFlipPhoto = findViewById(R.id.imgFlipPhoto);
        imgBackground = findViewById(R.id.imgBackground);
        imgBlurEffect = findViewById(R.id.imgBlurEffect);
        imgMain.setOnTouchListener(new TouchEventProcess());
        imgDone.setOnClickListener(this);
        imgAutoCut.setOnClickListener(this);
        imgCutOut.setOnClickListener(this);
        imgFlipPhoto.setOnClickListener(this);
        imgBackground.setOnClickListener(this);
        imgBlurEffect.setOnClickListener(this);
        // The background is set before the cutout. The default background arrives asynchronously
        // from Glide, so the cutout may appear first.
        setDefaultBackground();
        setCutOut();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBackground:
                intent = new Intent(activity, AddBackgroundActivity.class);
                startActivityForResult(intent, Methods.RC_ADD_BACKGROUND);
                break;
            case R.id.imgBlurEffect:
                // A disabled blur only shows a toast and opens nothing.
                if (isBlurEnable) {
                    intent = new Intent(activity, BlurEffectActivity.class);
                    startActivityForResult(intent, Methods.RC_BLUR_EFFECT);
                } else {
                    Toast.makeText(activity, "Blur not able to this background", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgAutoCut:
                intent = new Intent(activity, EraserActivity.class);
                // The eraser receives the MediaStore uri of the last non-null cutout, stored by
                // addCutOutImage, as a string extra.
                intent.putExtra("output", imageUri.toString());
                startActivityForResult(intent, Methods.RC_AUTO_CUT);
                break;
            case R.id.imgCutOut:
                intent = new Intent(activity, CutOutActivity.class);
                startActivityForResult(intent, Methods.RC_CUT_OUT);
                break;
            case R.id.imgFlipPhoto:
                Matrix matrix = new Matrix();
                // A scale of -1 on x mirrors the image left to right. createBitmap then returns a
                // new bitmap of the same width and height.
                matrix.preScale(-1f, 1f);
                tempBit = Bitmap.createBitmap(tempBit, 0, 0, tempBit.getWidth(), tempBit.getHeight(), matrix, true);
                // dstBit is mirrored too so it stays in step with the displayed tempBit. Two flips
                // restore the original orientation.
                dstBit = Bitmap.createBitmap(dstBit, 0, 0, dstBit.getWidth(), dstBit.getHeight(), matrix, true);
                cutout_img.setImageBitmap(tempBit);
                break;
            case R.id.imgDone:
                try {
                    // Done is disabled for 3000 ms so that rapid repeat taps cannot start several
                    // exports and several ImageEditor2Activity screens.
                    imgDone.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            imgDone.setEnabled(true);
                        }
                    }, 3000);
                    // The capture includes the background, the overlay and the cutout exactly as
                    // they are drawn, with any move, scale or rotation already applied.
                    Bitmap background = viewToBitmap(main_rel);
                    // The directory string is joined directly to "Temp.png", so it must already
                    // end with a path separator. Each export overwrites the same file.
                    File photo = new File(Methods.getDirectory(".Temp") + "Temp.png");
                    try {
                        if (!photo.exists()) {
                            photo.createNewFile();
                        }
                        FileOutputStream out = new FileOutputStream(photo);
                        try {
                            background.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                        } finally {
                            // Closing in finally releases the file even if compress or flush
                            // throws.
                            out.close();
                        }
                        // This asks the media scanner to index the written file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photo)));
                    } catch (Exception e) {
                        // A failed write is only printed, and the flow still continues to
                        // ImageEditor2Activity.
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(ImageEditor1Activity.this, ImageEditor2Activity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    System.out.println("EEE..." + e.toString());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch requires RESULT_OK, so a cancelled sub-activity leaves the screen
        // unchanged. Auto-cut reloads from the ".CutOut" directory instead of reading the returned
        // Intent.
        if (resultCode == RESULT_OK && requestCode == Methods.RC_AUTO_CUT) {
            setCutOut();
        }
        if (resultCode == RESULT_OK && requestCode == Methods.RC_ADD_BACKGROUND) {
            setBackgroundImage(Methods.bmpBackground, Methods.bmpOverlay);
            // A new background resets the blur source to the unblurred image and the blur level to
            // 0.
            Methods.bmpBlur = Methods.bmpBackground;
            Methods.blurProgress = 0;
        }
        if (resultCode == RESULT_OK && requestCode == Methods.RC_BLUR_EFFECT) {
            // The blurred bitmap is shown as is, without the width and height resize used for
            // backgrounds.
            imgMain.setImageBitmap(Methods.bmpBlur);
        }
        if (resultCode == RESULT_OK && requestCode == Methods.RC_CUT_OUT) {
            addCutOutImage(Methods.bmpCutOut);
        }
    }

    public void setDefaultBackground() {
        // The suggestion path expects the caller to have filled Methods.bmpBackground and
        // Methods.bmpOverlay already.
        if (getIntent().hasExtra("isFromSuggest")) {
            isBlurEnable = false;
            setBackgroundImage(Methods.bmpBackground, Methods.bmpOverlay);
        } else {
            Glide.with(activity).asBitmap().load(R.drawable.ic_default_background).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bmpBackground, @Nullable Transition<? super Bitmap> transition) {
                    setBackgroundImage(bmpBackground, null);
                    Methods.bmpBackground = bmpBackground;
                    Methods.bmpOverlay = null;
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
    }

    public void setCutOut() {
        // Only the first path in the list is used. An empty directory makes get(0) throw
        // IndexOutOfBoundsException.
        ArrayList<String> mPresetImages = ImageUtils.listAllImages(new File(Methods.getDirectory(".CutOut")));
        addCutOutImage(BitmapFactory.decodeFile(mPresetImages.get(0)));
        // The file is decoded a second time, so Methods.bmpCutOut is a separate bitmap from the
        // one shown. If decoding yields null, addCutOutImage shows a toast and closes the screen.
        Methods.bmpCutOut = BitmapFactory.decodeFile(mPresetImages.get(0));
    }

    public void addCutOutImage(final Bitmap cutOutBitmap) {
        // Each call with a cutout inserts a copy of it into the device's MediaStore images,
        // giving it the title "Title".
        if (cutOutBitmap != null) {
            // A null cutout leaves imageUri at its previous value.
            imageUri = getImageUriFromBitmap(cutOutBitmap);
        }
        // When called on the main thread, as it is from onCreate and onActivityResult,
        // runOnUiThread runs the block immediately.
        runOnUiThread(new Runnable() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void run() {
                try {
                    dstBit = cutOutBitmap;
                    tempBit = dstBit;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dstBit != null) {
                    cutout_img.setImageBitmap(dstBit);
                    // The view is sized to the bitmap's pixel dimensions, so the cutout starts at
                    // its natural size before any touch scaling.
                    cutout_img.getLayoutParams().width = dstBit.getWidth();
                    cutout_img.getLayoutParams().height = dstBit.getHeight();
                    // Drag, pinch and rotation are enabled, and the cutout cannot be shrunk below
                    // 10% scale. Touch callbacks go to the two empty methods below.
                    cutout_img.setOnTouchListener(new MultiTouchListener()
                            .enableRotation(true)
                            .setHandleTransparecy(true)
                            .setMinScale(0.10f)
                            .setOnTouchCallbackListener(ImageEditor1Activity.this));
                } else {
                    Toast.makeText(activity, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    public Uri getImageUriFromBitmap(Bitmap bitmap) {
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * This is an empty implementation required by MultiTouchListener.TouchCallbackListener.
     */
    @Override
    public void onTouchCallback(View view) {

    }

    @Override
    public void onTouchUpCallback(View view) {

    }

    class TouchEventProcess implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Both branches return false, so touches on imgMain are never consumed and pass on to
            // other views.
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            return false;
        }
    }

    public void setBackgroundImage(Bitmap bmpBackground, Bitmap bmpOverlay) {
        try {
            // Without an overlay, imgOverlay is hidden and only the background is shown, filling
            // the parent.
            if (bmpOverlay == null) {
                imgMain.setVisibility(View.VISIBLE);
                imgOverlay.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                imgMain.setLayoutParams(layoutParams);
                bitmap = ImageUtils.resizeBitmap(bmpBackground, width, height);
                originalBitmap = bitmap;
                if (bitmap != null) {
                    imgMain.setImageBitmap(bitmap);
                }
            } else {
                imgMain.setVisibility(View.VISIBLE);
                imgOverlay.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                imgMain.setLayoutParams(layoutParams);
                imgOverlay.setLayoutParams(layoutParams);
                bitmap = ImageUtils.resizeBitmap(bmpBackground, width, height);
                originalBitmap = bitmap;
                if (bitmap != null) {
                    imgMain.setImageBitmap(bitmap);
                }
                // The overlay is resized to the same width and height as the background so the two
                // layers line up.
                Bitmap overlay = ImageUtils.resizeBitmap(bmpOverlay, width, height);
                if (overlay != null) {
                    imgOverlay.setImageBitmap(overlay);
                }
            }
            ObjectAnimator anim = ObjectAnimator.ofFloat(imgMain, View.ALPHA, 0f, 1f);
            anim.setDuration(300);
            anim.start();

            // The overlay fades in over 300 ms together with the background, even when it is
            // hidden.
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(imgOverlay, View.ALPHA, 0f, 1f);
            anim2.setDuration(300);
            anim2.start();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public Bitmap viewToBitmap(RelativeLayout view) {
        try {
            // The bitmap takes the layout's current size. Done is tapped only after layout, so the
            // width and height are non-zero at that point.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        } finally {
            view.destroyDrawingCache();
        }
    }
}
