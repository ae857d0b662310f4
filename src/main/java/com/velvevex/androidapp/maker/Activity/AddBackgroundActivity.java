/*
 * Lets the user place a cut-out bitmap over a background and pick that background from a built-in
 * list, a keyword image search, or a picked image. On creation it reads the starting cut-out,
 * background and overlay from static fields on Methods, sizes the canvas from the display, and
 * fills a horizontal list of 25 drawables. Every background source ends in setBackgroundImage,
 * which scales the images to width by height, fades them in and writes the unscaled bitmaps back
 * to Methods.bmpBackground and Methods.bmpOverlay. Tapping done shows an interstitial through
 * AdManager, and only after it is dismissed does the activity return RESULT_OK and close.
 */
package com.velvevex.androidapp.maker.Activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velvevex.androidapp.maker.Adapter.BackgroundAdapter;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.ImageUtils;
import com.velvevex.androidapp.maker.Common.ItemClickListener;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Common.MultiTouchListener;
import com.velvevex.androidapp.maker.Model.BackgroundModel;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

public class AddBackgroundActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;
    private RecyclerView rvBackground;
    /**
     * Filled once by setRecyclerView. Adapter positions index into it, so item clicks read the
     * tapped entry's background and overlay from here.
     */
    private ArrayList<BackgroundModel> listBackground = new ArrayList<>();
    private ImageView imgDone, imgBackground, imgOverlay, imgCutOut, imgSearch;
    private RelativeLayout rlMain, rlCutOut;
    /**
     * Target size in pixels for every resize in setBackgroundImage. Both are set in onCreate
     * before the first background is drawn.
     */
    public int width, height;
    /**
     * Last resized background shown in imgBackground, overwritten on each call to
     * setBackgroundImage.
     */
    private Bitmap bitmap;
    private EditText etSearch;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_background);

        activity = this;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;

        width = screenWidth;
        // Width is the full display width, but height subtracts ImageUtils.dpToPx(activity, 105)
        // from the display height; for example, if that call returns 315 on a 1920-pixel-tall
        // display, height is 1605.
        height = screenHeight - ImageUtils.dpToPx(activity, 105);

        rlMain = findViewById(R.id.rlMain);
        imgBackground = findViewById(R.id.imgBackground);
        rlCutOut = findViewById(R.id.rlCutOut);
        imgCutOut = findViewById(R.id.imgCutOut);
        imgOverlay = findViewById(R.id.imgOverlay);
        rvBackground = findViewById(R.id.rvBackground);
        imgDone = findViewById(R.id.imgDone);
        etSearch = findViewById(R.id.etSearch);
        imgSearch = findViewById(R.id.imgSearch);

        // A search IME action with non-empty text opens PixaBayActivity with the text as the
        // "keyword" extra and waits for its result under Methods.RC_PIXA_BAY. The field is then
        // cleared so the next search starts empty.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Only the exact empty string is rejected, so text of just spaces is still
                    // sent. Empty text still counts as handled, so the search action is consumed
                    // either way.
                    if (!v.getText().toString().equals("")) {

                        Methods.hideKeyboard(activity);

                        intent = new Intent(activity, PixaBayActivity.class);
                        intent.putExtra("keyword", v.getText().toString());
                        startActivityForResult(intent, Methods.RC_PIXA_BAY);
                        etSearch.setText("");
                    }

                    handled = true;
                }

                return handled;

            }
        });

        // Does the same launch as the keyboard search, for taps on the search icon.
        // onActivityResult loads the returned image URL as the new background.
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!etSearch.getText().toString().equals("")) {

                    Methods.hideKeyboard(activity);

                    intent = new Intent(activity, PixaBayActivity.class);
                    intent.putExtra("keyword", etSearch.getText().toString());
                    startActivityForResult(intent, Methods.RC_PIXA_BAY);
                    etSearch.setText("");
                }
            }
        });

        // Width and height must already be set here, because setDefaultBackground resizes the
        // images to them.
        setDefaultBackground();
        addCutOutImage(Methods.bmpCutOut);
        setRecyclerView();

        imgDone.setOnClickListener(this);
    }

    /**
     * Redraws whatever background and overlay are currently in the shared Methods fields, so the
     * screen opens with the images the caller left there.
     */
    public void setDefaultBackground() {
        setBackgroundImage(Methods.bmpBackground, Methods.bmpOverlay);
    }

    /**
     * Posted with runOnUiThread, which runs at once when already on the UI thread, as it is when
     * called from onCreate. The view is sized to the bitmap's own pixel dimensions and given a
     * MultiTouchListener with rotation enabled and a 0.1f minimum scale. A null bitmap shows an
     * error toast and closes the activity.
     */
    public void addCutOutImage(final Bitmap bitmap) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (bitmap != null) {

                    imgCutOut.setImageBitmap(bitmap);

                    // The existing layout params are edited in place. Because this runs from
                    // onCreate before the first layout pass, the new size applies when the view is
                    // first laid out.
                    imgCutOut.getLayoutParams().width = bitmap.getWidth();
                    imgCutOut.getLayoutParams().height = bitmap.getHeight();

                    imgCutOut.setOnTouchListener(new MultiTouchListener()
                            .enableRotation(true)
                            .setHandleTransparecy(true)
                            .setMinScale(0.1f)
                            .setOnTouchCallbackListener(new MultiTouchListener.TouchCallbackListener() {
                                // Both touch callbacks are empty, so touches on the cut-out run no
                                // extra code here.
                                @Override
                                public void onTouchCallback(View view) {

                                }

                                @Override
                                public void onTouchUpCallback(View view) {

                                }
                            }));
                } else {

                    Toast.makeText(activity, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();

                    finish();
                }
            }
        });

    }

    public void setRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvBackground.setLayoutManager(layoutManager);

        // Every entry passes 0 as its overlay, which the click handler treats as no overlay, so
        // each of these 25 items loads a single bitmap.
        listBackground.add(new BackgroundModel("name", R.drawable.b1, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b2, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b3, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b4, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b5, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b6, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b7, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b8, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b9, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b10, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b11, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b12, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b13, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b14, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b15, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b16, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b17, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b18, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b19, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b20, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b21, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b22, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b23, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b24, 0));
        listBackground.add(new BackgroundModel("name", R.drawable.b25, 0));

        // Sets a static flag on ImageEditor1Activity whenever this list is built.
        ImageEditor1Activity.isBlurEnable = true;

        BackgroundAdapter backgroundAdapter = new BackgroundAdapter(activity, listBackground, new ItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                // Loads the tapped drawable as a bitmap asynchronously. When an entry has a
                // non-zero overlay, a second load is nested inside the first, so
                // setBackgroundImage receives both bitmaps together.
                Glide.with(activity).asBitmap().load(listBackground.get(position).getBackground()).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        if (listBackground.get(position).getOverlay() == 0) {

                            setBackgroundImage(resource, null);

                        } else {

                            Glide.with(activity).asBitmap().load(listBackground.get(position).getOverlay()).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {

                                    setBackgroundImage(resource, bitmap);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
        });
        rvBackground.setAdapter(backgroundAdapter);
    }

    /**
     * A null overlay hides imgOverlay with GONE and shows only the background. Otherwise both
     * views fill the parent and each bitmap is scaled to width by height. If a resize returns
     * null, the view keeps its previous image. NullPointerException and OutOfMemoryError are
     * caught and printed, which also skips the shared-field update and the fade-in.
     */
    public void setBackgroundImage(Bitmap background, Bitmap overlay) {

        try {

            if (overlay == null) {

                imgBackground.setVisibility(View.VISIBLE);
                imgOverlay.setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                imgBackground.setLayoutParams(layoutParams);

                bitmap = ImageUtils.resizeBitmap(background, width, height);

                if (bitmap != null) {

                    imgBackground.setImageBitmap(bitmap);
                }

            } else {

                imgBackground.setVisibility(View.VISIBLE);
                imgOverlay.setVisibility(View.VISIBLE);

                // One params object is shared by both views, so both get the same match-parent
                // size.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                imgBackground.setLayoutParams(layoutParams);
                imgOverlay.setLayoutParams(layoutParams);

                bitmap = ImageUtils.resizeBitmap(background, width, height);

                if (bitmap != null) {

                    imgBackground.setImageBitmap(bitmap);
                }

                final Bitmap resizedOverlay = ImageUtils.resizeBitmap(overlay, width, height);

                if (resizedOverlay != null) {

                    imgOverlay.setImageBitmap(resizedOverlay);
                }
            }

            // The unresized bitmaps go into the shared Methods fields only after resizing, so a
            // resize that throws leaves them holding the images the views still show.
            Methods.bmpBackground = background;
            Methods.bmpOverlay = overlay;

            // Both views fade from transparent to opaque over 300 ms on every call. This includes
            // imgOverlay when it is GONE, where the fade has no visible effect.
            ObjectAnimator animBg = ObjectAnimator.ofFloat(imgBackground, "alpha", 0f, 1f);
            animBg.setDuration(300);
            animBg.start();

            ObjectAnimator animOverlay = ObjectAnimator.ofFloat(imgOverlay, "alpha", 0f, 1f);
            animOverlay.setDuration(300);
            animOverlay.start();

        } catch (NullPointerException e) {

            e.printStackTrace();

        } catch (OutOfMemoryError e) {

            e.printStackTrace();
        }
    }

    /**
     * The result is set only inside the ad-dismissed callback, so the activity stays open while
     * the interstitial shows. The returned Intent carries no extras; the chosen images are left in
     * Methods.bmpBackground and Methods.bmpOverlay.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.imgDone) {

            AdManager.admobInterstitialAd_Intent(activity, new AdManager.AdDismissedListener() {
                @Override
                public void onAdDismissed() {

                    intent = new Intent(activity, ImageEditor1Activity.class);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The URI from the result's data is loaded as a bitmap with Glide and replaces the
        // background with no overlay.
        if (resultCode == Activity.RESULT_OK && requestCode == Methods.RC_IMAGE_SELECT) {

            Uri uri = data.getData();

            // The progress dialog is dismissed when the bitmap arrives or the load fails.
            Methods.progressDialogShow(activity);

            Glide.with(activity).asBitmap().load(uri).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                    Methods.progressDialogDismiss();
                    setBackgroundImage(resource, null);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {

                    Methods.progressDialogDismiss();
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }

        // A search result returns the chosen image as the "imageUrl" string extra. Glide loads it
        // from that string, and it replaces the background with no overlay, without showing a
        // progress dialog.
        if (requestCode == Methods.RC_PIXA_BAY && resultCode == Activity.RESULT_OK) {

            String uri = data.getStringExtra("imageUrl");

            Glide.with(activity).asBitmap().load(uri).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                    setBackgroundImage(resource, null);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
    }
}
