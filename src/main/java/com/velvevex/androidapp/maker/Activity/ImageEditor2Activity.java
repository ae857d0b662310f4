/*
 * Loads a temporary PNG from the ".Temp" directory into imgMain inside rlMain, then lets the user
 * add stickers, lookup-table effects, color adjustments, horizontal flips and text images on top
 * of it. Stickers and text images become StickerImageView children of rlMain, also tracked in
 * stickerViews. Effects replace imgMain's bitmap by filtering the untouched field bitmap through
 * GPUImage. Adjustments set a ColorFilter on imgMain that saveEffect bakes into a new bitmap
 * before the next tool takes over. On Done, rlMain is drawn into bitmap_save, and a background
 * thread writes it as a PNG whose path in ShareImageActivity.saved_image decides whether
 * ShareImageActivity opens.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velvevex.androidapp.maker.Adapter.EffectAdapter;
import com.velvevex.androidapp.maker.Adapter.StickerAdapter;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.ColorFilterGenerator;
import com.velvevex.androidapp.maker.Common.ColorSeekBar;
import com.velvevex.androidapp.maker.Common.ItemClickListener;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Common.StickerImageView;
import com.velvevex.androidapp.maker.Model.EffectModel;
import com.velvevex.androidapp.maker.Model.StickerModel;
import com.velvevex.androidapp.maker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * Implements View.OnClickListener so one onClick switch can serve the toolbar buttons registered
 * in onCreate; the panels' close buttons and adjustment items use their own anonymous listeners
 * instead.
 */
public class ImageEditor2Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this activity as the Context passed to Glide, the adapters, animations and toasts.
     */
    private Activity activity;
    /**
     * Reused for the AddTextActivity launch; the share launch in saveBitmap builds its own local
     * Intent.
     */
    private Intent intent;

    private ImageView imgMain, imgEffects, imgStickers, imgText, imgAdjustment, imgCloseSticker, imgFlipPhoto;
    private View indicator_brightness, indicator_contrast, indicator_saturation, indicator_exposure, indicator_hue, indicator_temp;
    private LinearLayout llStickerData, ll_img_brightness, ll_img_contrast, ll_img_saturation, ll_img_exposure, ll_img_hue, ll_img_temp;
    private RecyclerView rvSticker, rvEffect;
    /**
     * bitmap is the decoded temp image and is never reassigned after onCreate, so the effect
     * picker always filters, and resets to, this original; bitmap_save is the rlMain composite
     * taken on Done and read by the saving thread.
     */
    private Bitmap bitmap, bitmap_save;
    private RelativeLayout rlMain;
    /**
     * Backing list for the sticker picker, filled only by setRecyclerView.
     */
    private ArrayList<StickerModel> listSticker = new ArrayList<>();
    /**
     * Every sticker or text view added to rlMain is appended here, so hideStickerBorder can hide
     * their controls before a capture.
     */
    private ArrayList<StickerImageView> stickerViews = new ArrayList<>();
    private ImageView imgDone;
    /**
     * Flip type codes for flip(); any other value makes it return null instead of a bitmap.
     */
    static final int FLIP_VERTICAL = 1;
    static final int FLIP_HORIZONTAL = 2;
    private LinearLayout llEffectData, llAdjustmentData;
    /**
     * Effect picker entries; entry 0 carries 0 as its lookup and is handled without loading
     * anything.
     */
    private ArrayList<EffectModel> listEffect = new ArrayList<>();


    //Adjustment
    private ImageView imgCloseAdjustment, img_brightness, img_contrast, img_saturation, img_exposure, img_hue, img_temp, img_cancel, img_saveEffect;
    /**
     * Shared by brightness, contrast, saturation, exposure and hue: range 0..200 with 100 as the
     * neutral middle, read through whichever indicator is visible.
     */
    private SeekBar seekbar_adjust_color;

    /**
     * Color bar used only by the temperature tool; its listener ignores changes unless
     * indicator_temp is visible.
     */
    private ColorSeekBar seekbar_adjustTemp;
    /**
     * ll_adjustSeekbar holds both seekbars and is hidden whenever an adjustment is baked or
     * cancelled; bottom_view_color being visible is the gate saveEffect checks before baking
     * anything.
     */
    private LinearLayout ll_adjustSeekbar, bottom_view_color;
    private HorizontalScrollView horizontal_scroll_view;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editor2);
        activity = ImageEditor2Activity.this;

        AdManager.admobInterstitialAd_Show(ImageEditor2Activity.this);
        Methods.toolbar(activity,"Image Editor");

        imgDone = findViewById(R.id.imgDone);
        rlMain = findViewById(R.id.rlMain);
        imgMain = findViewById(R.id.imgMain);
        imgEffects = findViewById(R.id.imgEffects);
        imgStickers = findViewById(R.id.imgStickers);
        imgText = findViewById(R.id.imgText);
        imgAdjustment = findViewById(R.id.imgAdjustment);
        imgFlipPhoto = findViewById(R.id.imgFlipPhoto);
        llStickerData = findViewById(R.id.llStickerData);
        llEffectData = findViewById(R.id.llEffectData);
        llAdjustmentData = findViewById(R.id.llAdjustmentData);
        imgCloseSticker = findViewById(R.id.imgCloseSticker);
        rvSticker = findViewById(R.id.rvSticker);
        rvEffect = findViewById(R.id.rvEffect);

        imgDone.setOnClickListener(this);
        imgEffects.setOnClickListener(this);
        imgStickers.setOnClickListener(this);
        imgText.setOnClickListener(this);
        imgAdjustment.setOnClickListener(this);
        imgFlipPhoto.setOnClickListener(this);
        imgCloseSticker.setOnClickListener(this);

        // decodeFile reads the temp image synchronously; Glide then shows the loading GIF as a
        // thumbnail until the main load is ready, and the launcher icon if that load fails.
        bitmap = BitmapFactory.decodeFile(Methods.getDirectory(".Temp") + "Temp.png");
        Glide.with(activity).load(bitmap)
                .apply(new RequestOptions().error(R.mipmap.ic_launcher))
                .thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif))
                .into(imgMain);

        // Any touch on the base image hides every sticker's controls; returning false leaves the
        // event unconsumed, so normal touch handling of imgMain continues.
        imgMain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideStickerBorder();
                return false;
            }
        });

        // These three set up the sticker, effect and adjustment panels; setAdjustment also looks
        // up the views that saveEffect, resetMainIndicatorView and adjustSeekbarMaxAndProgress
        // read later.
        setRecyclerView();
        setEffect();
        setAdjustment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgDone:

                // Sticker controls must be hidden before drawing rlMain, otherwise their borders
                // and handles would be baked into the saved PNG.
                hideStickerBorder();
                bitmap_save = viewToBitmap(rlMain);
                saveBitmap();

                break;

            case R.id.imgStickers:
                setMenuVisibility(llStickerData);
                break;

            case R.id.imgEffects:
                setMenuVisibility(llEffectData);
                break;

            case R.id.imgText:
                intent = new Intent(activity, AddTextActivity.class);
                // Request code 27 is the one onActivityResult checks for the returned text image.
                startActivityForResult(intent, 27);
                break;

            case R.id.imgAdjustment:
                setMenuVisibility(llAdjustmentData);
                break;

            case R.id.imgFlipPhoto:
                // Flips whatever imgMain currently shows, so it stacks on an applied effect or
                // baked adjustment, and a second tap mirrors it back; the local bitmap shadows the
                // field, which stays unflipped, so a later effect pick starts again from the
                // unflipped original.
                BitmapDrawable drawable = (BitmapDrawable) imgMain.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                imgMain.setImageBitmap(flip(bitmap, FLIP_HORIZONTAL));
                break;

            case R.id.imgCloseSticker:
                slideDownAnimation(llStickerData);
                break;
        }
    }

    /**
     * Builds a mirror matrix and copies src through it with filtering on; src is left as is. For
     * FLIP_HORIZONTAL, preScale(-1, 1) negates x, so a pixel at the left edge ends up at the right
     * edge in a bitmap of the same width and height.
     */
    public static Bitmap flip(Bitmap src, int type) {
        Matrix matrix = new Matrix();
        if (type == FLIP_VERTICAL) {
            matrix.preScale(1.0f, -1.0f);
        } else if (type == FLIP_HORIZONTAL) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            return null;
        }
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Compares by reference against the three panels: the matching one becomes VISIBLE and the
     * others GONE, so tapping a second tool replaces the first panel rather than stacking it; the
     * slide-up animation then plays on the passed view.
     */
    public void setMenuVisibility(View view) {

        // Exactly one of the three bottom panels is shown at a time.
        View[] listViews = {llStickerData, llEffectData, llAdjustmentData};
        for (int i = 0; i < listViews.length; i++) {
            if (listViews[i] == view) {
                listViews[i].setVisibility(View.VISIBLE);
            } else {
                listViews[i].setVisibility(View.GONE);
            }
        }

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
        view.startAnimation(animation);
    }


    /**
     * Fills listSticker with 35 drawable stickers, all with the placeholder name "name", and binds
     * them to a horizontal RecyclerView. The list is not cleared first, so it holds the right
     * entries only because onCreate calls this once.
     */
    public void setRecyclerView() {
        RecyclerView.LayoutManager mLayoutManager_Sticker = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        rvSticker.setLayoutManager(mLayoutManager_Sticker);

        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_1));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_2));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_3));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_4));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_5));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_6));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_7));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_8));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_9));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_10));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_11));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_12));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_13));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_14));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_15));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_16));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_17));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_18));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_19));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_20));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_21));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_22));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_23));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_24));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_25));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_26));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_27));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_28));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_29));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_30));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_31));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_32));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_33));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_34));
        listSticker.add(new StickerModel("name", R.drawable.ic_sticker_35));


        // Each tap adds a new sticker, so tapping the same item twice places two independent
        // copies.
        StickerAdapter adapter_sticker = new StickerAdapter(activity, listSticker, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {

                // Glide decodes the drawable asynchronously; the view is created and added only
                // once onResourceReady delivers the bitmap.
                Glide.with(activity).asBitmap().load(listSticker.get(pos).getSticker())
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                StickerImageView stickerView = new StickerImageView(activity);
                                stickerView.setImageBitmap(resource);
                                stickerViews.add(stickerView);
                                // Added as the last child, so the new sticker draws above imgMain
                                // and above every earlier sticker.
                                rlMain.addView(stickerView);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });


            }
        });
        rvSticker.setAdapter(adapter_sticker);

    }


    /**
     * Sets controls hidden on each tracked sticker, and any exception thrown while doing so is
     * swallowed, so callers carry on to capture or touch handling regardless.
     */
    public void hideStickerBorder() {

        try {

            for (int i = 0; i < stickerViews.size(); i++) {

                stickerViews.get(i).setControlItemsHidden(true);

            }
        } catch (Exception e) {

        }
    }


    /**
     * Wires the effect panel's close button, builds the list of 20 thumbnail/lookup pairs and
     * binds it to a horizontal RecyclerView.
     */
    public void setEffect() {
        ImageView imgCloseEffect = findViewById(R.id.imgCloseEffect);
        imgCloseEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideDownAnimation(llEffectData);
            }
        });

        RecyclerView.LayoutManager mLayoutManager_Effect = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        rvEffect.setLayoutManager(mLayoutManager_Effect);

        // Cleared first so the list holds exactly these 20 entries each time this runs.
        listEffect.clear();
        // Position 0 is the "no effect" thumbnail; its lookup value 0 is never loaded because the
        // click handler checks pos == 0 first.
        listEffect.add(new EffectModel(R.drawable.filter_0, 0));

        listEffect.add(new EffectModel(R.drawable.filter_1, R.drawable.lookup1));
        listEffect.add(new EffectModel(R.drawable.filter_2, R.drawable.lookup2));
        listEffect.add(new EffectModel(R.drawable.filter_3, R.drawable.lookup3));
        listEffect.add(new EffectModel(R.drawable.filter_4, R.drawable.lookup4));
        listEffect.add(new EffectModel(R.drawable.filter_5, R.drawable.lookup5));
        listEffect.add(new EffectModel(R.drawable.filter_6, R.drawable.lookup6));
        listEffect.add(new EffectModel(R.drawable.filter_7, R.drawable.lookup7));
        listEffect.add(new EffectModel(R.drawable.filter_8, R.drawable.lookup8));
        listEffect.add(new EffectModel(R.drawable.filter_9, R.drawable.lookup9));
        listEffect.add(new EffectModel(R.drawable.filter_10, R.drawable.lookup10));
        listEffect.add(new EffectModel(R.drawable.filter_11, R.drawable.lookup11));
        listEffect.add(new EffectModel(R.drawable.filter_12, R.drawable.lookup12));
        listEffect.add(new EffectModel(R.drawable.filter_13, R.drawable.lookup13));
        listEffect.add(new EffectModel(R.drawable.filter_14, R.drawable.lookup14));
        listEffect.add(new EffectModel(R.drawable.filter_15, R.drawable.lookup15));
        listEffect.add(new EffectModel(R.drawable.filter_16, R.drawable.lookup16));
        listEffect.add(new EffectModel(R.drawable.filter_17, R.drawable.lookup17));
        listEffect.add(new EffectModel(R.drawable.filter_18, R.drawable.lookup18));
        listEffect.add(new EffectModel(R.drawable.filter_19, R.drawable.lookup19));

        EffectAdapter adapter_Effect = new EffectAdapter(activity, listEffect, new ItemClickListener() {
            @Override
            public void onItemClick(View v, final int pos) {

                // Restoring the field bitmap drops the current effect, any flip and any adjustment
                // baked into imgMain, since all of those only changed imgMain's displayed bitmap.
                if (pos == 0) {
                    imgMain.setImageBitmap(bitmap);
                } else {
                    // Loads the lookup drawable for this position as a bitmap, then filters the
                    // original field bitmap with it; effects therefore replace one another rather
                    // than stack, so picking filter 3 after filter 1 shows the original with only
                    // filter 3.
                    Glide.with(activity).asBitmap().load(listEffect.get(pos).getEffect())
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap lookup, @Nullable Transition<? super Bitmap> transition) {
                                    GPUImageLookupFilter filter = new GPUImageLookupFilter();
                                    GPUImage mGPUImage = new GPUImage(activity);
                                    filter.setBitmap(lookup);
                                    mGPUImage.setImage(bitmap);
                                    mGPUImage.setFilter(filter);
                                    // GPUImage renders the filtered result and returns it as a new
                                    // bitmap, which replaces what imgMain shows; the original
                                    // field bitmap is not modified.
                                    Bitmap resultBitmap = mGPUImage.getBitmapWithFilterApplied();
                                    imgMain.setImageBitmap(resultBitmap);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                }
            }
        });
        rvEffect.setAdapter(adapter_Effect);

    }


    //--------Start: Adjustment Code
    public void setAdjustment() {
        imgCloseAdjustment = findViewById(R.id.imgCloseAdjustment);
        horizontal_scroll_view = findViewById(R.id.horizontal_scroll_view);
        img_brightness = findViewById(R.id.img_brightness);
        img_contrast = findViewById(R.id.img_contrast);
        img_saturation = findViewById(R.id.img_saturation);
        img_exposure = findViewById(R.id.img_exposure);
        img_hue = findViewById(R.id.img_hue);
        img_temp = findViewById(R.id.img_temp);
        img_cancel = findViewById(R.id.img_cancel);
        img_saveEffect = findViewById(R.id.img_saveEffect);

        seekbar_adjust_color = findViewById(R.id.seekbar_adjust);
        seekbar_adjustTemp = findViewById(R.id.seekbar_adjustTemp);

        ll_img_brightness = findViewById(R.id.ll_img_brightness);
        ll_img_contrast = findViewById(R.id.ll_img_contrast);
        ll_img_saturation = findViewById(R.id.ll_img_saturation);
        ll_img_exposure = findViewById(R.id.ll_img_exposure);
        ll_img_hue = findViewById(R.id.ll_img_hue);
        ll_img_temp = findViewById(R.id.ll_img_temp);

        indicator_brightness = findViewById(R.id.indicator_brightness);
        indicator_contrast = findViewById(R.id.indicator_contrast);
        indicator_saturation = findViewById(R.id.indicator_saturation);
        indicator_exposure = findViewById(R.id.indicator_exposure);
        indicator_hue = findViewById(R.id.indicator_hue);
        indicator_temp = findViewById(R.id.indicator_temp);

        ll_adjustSeekbar = findViewById(R.id.ll_adjustSeekbar);
        bottom_view_color = findViewById(R.id.bottom_view_color);

        imgCloseAdjustment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideDownAnimation(llAdjustmentData);
            }
        });

        // Cancel drops the unbaked adjustment held in imgMain's color filter and hides the
        // seekbars, leaving whatever bitmap was last baked. setProgress can call onProgressChanged
        // when the value changes, which may set a filter again with a value of 0.
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgMain.setColorFilter(Color.argb(0, 0, 0, 0));
                ll_adjustSeekbar.setVisibility(View.GONE);
                if (indicator_brightness.getVisibility() == View.VISIBLE) {
                    imgMain.clearColorFilter();
                    seekbar_adjust_color.setProgress(100);

                } else if (indicator_contrast.getVisibility() == View.VISIBLE) {
                    imgMain.clearColorFilter();
                    seekbar_adjust_color.setProgress(100);

                } else if (indicator_saturation.getVisibility() == View.VISIBLE) {
                    imgMain.clearColorFilter();
                    seekbar_adjust_color.setProgress(100);

                } else if (indicator_exposure.getVisibility() == View.VISIBLE) {
                    imgMain.clearColorFilter();
                    seekbar_adjust_color.setProgress(100);

                } else if (indicator_hue.getVisibility() == View.VISIBLE) {
                    imgMain.clearColorFilter();
                    seekbar_adjust_color.setProgress(100);

                } else if (indicator_temp.getVisibility() == View.VISIBLE) {
                    imgMain.clearColorFilter();
                    seekbar_adjust_color.setProgress(70);

                }
            }
        });

        img_saveEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEffect();

            }
        });

        // Turns seekbar progress into a signed amount and applies the active tool's ColorFilter to
        // imgMain without altering its bitmap; the temperature tool is not among these branches,
        // so with it active this bar changes nothing.
        seekbar_adjust_color.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (indicator_brightness.getVisibility() == View.VISIBLE) {
                    // Maps 0..200 onto -100..100: progress 150 gives 50, 40 gives -60, and 100
                    // gives 0; the explicit 100 case yields the same 0 that progress - 100 would.
                    int value = progress == 100 ? 0 : progress - 100;
                    imgMain.setColorFilter(ColorFilterGenerator.adjustBrightness(value));
                } else if (indicator_contrast.getVisibility() == View.VISIBLE) {
                    int value = progress == 100 ? 0 : progress - 100;
                    imgMain.setColorFilter(ColorFilterGenerator.adjustContrast(value));

                } else if (indicator_saturation.getVisibility() == View.VISIBLE) {
                    int value = progress == 100 ? 0 : progress - 100;
                    imgMain.setColorFilter(ColorFilterGenerator.adjustSaturation(value));

                } else if (indicator_exposure.getVisibility() == View.VISIBLE) {
                    int value = progress == 100 ? 0 : progress - 100;
                    imgMain.setColorFilter(ColorFilterGenerator.adjustExposure(value));

                } else if (indicator_hue.getVisibility() == View.VISIBLE) {
                    int value = progress == 100 ? 0 : progress - 100;
                    imgMain.setColorFilter(ColorFilterGenerator.adjustHue(value));

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Splits the picked color into red, green and blue components and passes them to the
        // temperature generator, but only while the temperature tool is active.
        seekbar_adjustTemp.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                if (indicator_temp.getVisibility() == View.VISIBLE) {
                    imgMain.setColorFilter(ColorFilterGenerator.adjustTemperature(Color.red(color), Color.green(color), Color.blue(color)));
                }
            }

        });

        // Each tool item runs the same sequence: bake the previous tool's filter first, while its
        // indicator is still visible for saveEffect to find; then mark this tool, scroll to it,
        // reset the slider and show the matching seekbar.
        ll_img_brightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEffect();
                resetMainIndicatorView();
                indicator_brightness.setVisibility(View.VISIBLE);
                // requestChildFocus makes the horizontal scroll view scroll to bring the given
                // child into view.
                horizontal_scroll_view.requestChildFocus(ll_img_brightness, ll_img_brightness);
                // Must run after this tool's indicator is made visible, because
                // adjustSeekbarMaxAndProgress picks its branch from the visible indicator.
                adjustSeekbarMaxAndProgress();
                seekbar_adjustTemp.setVisibility(View.GONE);
                seekbar_adjust_color.setVisibility(View.VISIBLE);
                if (ll_adjustSeekbar.getVisibility() != View.VISIBLE) {
                    ll_adjustSeekbar.setVisibility(View.VISIBLE);
                }
            }
        });

        ll_img_contrast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEffect();
                resetMainIndicatorView();
                indicator_contrast.setVisibility(View.VISIBLE);
                horizontal_scroll_view.requestChildFocus(indicator_contrast, indicator_contrast);
                adjustSeekbarMaxAndProgress();
                seekbar_adjustTemp.setVisibility(View.GONE);
                seekbar_adjust_color.setVisibility(View.VISIBLE);
                if (ll_adjustSeekbar.getVisibility() != View.VISIBLE) {
                    ll_adjustSeekbar.setVisibility(View.VISIBLE);
                }
            }
        });

        ll_img_saturation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEffect();
                resetMainIndicatorView();
                indicator_saturation.setVisibility(View.VISIBLE);
                horizontal_scroll_view.requestChildFocus(indicator_saturation, indicator_saturation);
                adjustSeekbarMaxAndProgress();
                seekbar_adjustTemp.setVisibility(View.GONE);
                seekbar_adjust_color.setVisibility(View.VISIBLE);
                if (ll_adjustSeekbar.getVisibility() != View.VISIBLE) {
                    ll_adjustSeekbar.setVisibility(View.VISIBLE);
                }
            }
        });

        ll_img_exposure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEffect();
                resetMainIndicatorView();
                indicator_exposure.setVisibility(View.VISIBLE);
                horizontal_scroll_view.requestChildFocus(indicator_exposure, indicator_exposure);
                adjustSeekbarMaxAndProgress();
                seekbar_adjustTemp.setVisibility(View.GONE);
                seekbar_adjust_color.setVisibility(View.VISIBLE);
                if (ll_adjustSeekbar.getVisibility() != View.VISIBLE) {
                    ll_adjustSeekbar.setVisibility(View.VISIBLE);
                }
            }
        });

        ll_img_hue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEffect();
                resetMainIndicatorView();
                indicator_hue.setVisibility(View.VISIBLE);
                horizontal_scroll_view.requestChildFocus(indicator_hue, indicator_hue);
                adjustSeekbarMaxAndProgress();
                seekbar_adjustTemp.setVisibility(View.GONE);
                seekbar_adjust_color.setVisibility(View.VISIBLE);
                if (ll_adjustSeekbar.getVisibility() != View.VISIBLE) {
                    ll_adjustSeekbar.setVisibility(View.VISIBLE);
                }
            }
        });

        ll_img_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Temperature swaps which seekbar is visible: the color bar is shown and the
                // shared 0..200 bar hidden.
                saveEffect();
                resetMainIndicatorView();
                indicator_temp.setVisibility(View.VISIBLE);
                horizontal_scroll_view.requestChildFocus(indicator_temp, indicator_temp);
                adjustSeekbarMaxAndProgress();
                seekbar_adjustTemp.setVisibility(View.VISIBLE);
                seekbar_adjust_color.setVisibility(View.GONE);
                if (ll_adjustSeekbar.getVisibility() != View.VISIBLE) {
                    ll_adjustSeekbar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Bakes the live color filter into imgMain's bitmap: it captures the view as drawn, clears the
     * filter, then shows the capture, so the next tool starts from the adjusted image. All six
     * branches do the same, and nothing happens if no indicator is visible or bottom_view_color is
     * hidden.
     */
    public void saveEffect() {
        if (bottom_view_color.getVisibility() == View.VISIBLE) {
            if (indicator_brightness.getVisibility() == View.VISIBLE) {
                // The capture comes from the view's drawing cache, so it has imgMain's on-screen
                // pixel size rather than the source bitmap's resolution.
                Bitmap image = getCacheBitMap(imgMain);
                // The filter is cleared before showing the capture; otherwise the adjustment
                // already baked into the capture would be applied a second time.
                imgMain.setColorFilter(null);
                imgMain.setImageBitmap(image);
                ll_adjustSeekbar.setVisibility(View.GONE);
            } else if (indicator_contrast.getVisibility() == View.VISIBLE) {
                Bitmap image = getCacheBitMap(imgMain);
                imgMain.setColorFilter(null);
                imgMain.setImageBitmap(image);
                ll_adjustSeekbar.setVisibility(View.GONE);
            } else if (indicator_saturation.getVisibility() == View.VISIBLE) {
                Bitmap image = getCacheBitMap(imgMain);
                imgMain.setColorFilter(null);
                imgMain.setImageBitmap(image);
                ll_adjustSeekbar.setVisibility(View.GONE);
            } else if (indicator_exposure.getVisibility() == View.VISIBLE) {
                Bitmap image = getCacheBitMap(imgMain);
                imgMain.setColorFilter(null);
                imgMain.setImageBitmap(image);
                ll_adjustSeekbar.setVisibility(View.GONE);
            } else if (indicator_hue.getVisibility() == View.VISIBLE) {
                Bitmap image = getCacheBitMap(imgMain);
                imgMain.setColorFilter(null);
                imgMain.setImageBitmap(image);
                ll_adjustSeekbar.setVisibility(View.GONE);
            } else if (indicator_temp.getVisibility() == View.VISIBLE) {
                Bitmap image = getCacheBitMap(imgMain);
                imgMain.setColorFilter(null);
                imgMain.setImageBitmap(image);
                ll_adjustSeekbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each indicator's layout space, so the tool row does not
     * shift; every visibility check elsewhere compares against VISIBLE only.
     */
    public void resetMainIndicatorView() {
        indicator_brightness.setVisibility(View.INVISIBLE);
        indicator_contrast.setVisibility(View.INVISIBLE);
        indicator_exposure.setVisibility(View.INVISIBLE);
        indicator_hue.setVisibility(View.INVISIBLE);
        indicator_saturation.setVisibility(View.INVISIBLE);
        indicator_temp.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets the control for whichever tool is now active: the five slider tools get max 200 with
     * progress at the neutral 100, and temperature puts the color bar at position 50.
     */
    public void adjustSeekbarMaxAndProgress() {
        if (indicator_brightness.getVisibility() == View.VISIBLE) {
            seekbar_adjust_color.setMax(200);
            seekbar_adjust_color.setProgress(100);
        } else if (indicator_contrast.getVisibility() == View.VISIBLE) {
            seekbar_adjust_color.setMax(200);
            seekbar_adjust_color.setProgress(100);

        } else if (indicator_saturation.getVisibility() == View.VISIBLE) {
            seekbar_adjust_color.setMax(200);
            seekbar_adjust_color.setProgress(100);

        } else if (indicator_exposure.getVisibility() == View.VISIBLE) {
            seekbar_adjust_color.setMax(200);
            seekbar_adjust_color.setProgress(100);

        } else if (indicator_hue.getVisibility() == View.VISIBLE) {
            seekbar_adjust_color.setMax(200);
            seekbar_adjust_color.setProgress(100);

        } else if (indicator_temp.getVisibility() == View.VISIBLE) {
            seekbar_adjustTemp.setColorBarPosition(50);
        }

    }

    /**
     * Builds the view's drawing cache and copies it with createBitmap, because the cache bitmap is
     * destroyed right after. Any exception, such as a null cache passed to createBitmap, makes
     * this return null.
     */
    public static Bitmap getCacheBitMap(ImageView view) {
        try {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap capture = Bitmap.createBitmap(view.getDrawingCache());
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(false);
            return capture;
        } catch (Exception e) {
            return null;
        }
    }
    //End:Adjustment Code

    public Bitmap viewToBitmap(RelativeLayout layout) {
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            layout.draw(canvas);
        } finally {
            layout.destroyDrawingCache();
        }
        return bmp;
    }

    /**
     * The PNG is written off the main thread while a non-cancelable dialog blocks input.
     * Dismissing the dialog fires the listener below, which opens ShareImageActivity when the
     * write succeeded. On failure saved_image is null and a message is shown instead.
     */
    public void saveBitmap() {
        // Shows an indeterminate dialog with no title; it is made non-cancelable so the user
        // cannot dismiss it while the write is still running.
        final ProgressDialog progressDialog = ProgressDialog.show(ImageEditor2Activity.this, "", "Processing image...", true);
        progressDialog.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    writeBitmapFile(bitmap_save);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Dismissed whether the write succeeded or not; the dismiss listener then reads
                // saved_image to tell the two outcomes apart.
                progressDialog.dismiss();

            }
        }).start();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                // writeBitmapFile sets saved_image to the new file's path and resets it to null on
                // any failure, so null here means nothing was saved.
                if (ShareImageActivity.saved_image == null) {
                    Toast.makeText(activity, "Error while saving image.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(activity, ShareImageActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Ensures the "Image" directory exists, names the file from the current time, records its path
     * in ShareImageActivity.saved_image, writes the PNG and asks the media scanner to index it.
     * This runs on the saving thread, so any UI work from here must be posted back.
     */
    public void writeBitmapFile(Bitmap bmp) {
        File imageFileFolder = new File(Methods.getDirectory("Image"));
        if (!imageFileFolder.exists()) {
            if (!imageFileFolder.mkdirs()) {
                // On failure saved_image is cleared, as after a failed write, and the toast goes
                // to the main thread, since this runs on the saving thread.
                Log.d("", "Can't create directory to save image.");
                ShareImageActivity.saved_image = null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Can't create directory to save image.", Toast.LENGTH_SHORT).show();
                    }
                });
                return;

            }
        }
        // Second-level timestamp names mean two saves within the same second get the same name;
        // exists() then skips createNewFile, and the stream overwrites the earlier file.
        SimpleDateFormat mSDF = new SimpleDateFormat("yyyyMMdd_HHmmss");

        String fileName = mSDF.format(new Date()) + ".png";
        File mFile = new File(imageFileFolder.getPath() + File.separator + fileName);

        // Set before the write so the dismiss listener sees the path; the catch below puts it back
        // to null if anything after this point throws.
        ShareImageActivity.saved_image = mFile.toString();

        try {
            if (!mFile.exists()) {
                mFile.createNewFile();
            }
            FileOutputStream mFileOutPutStream = new FileOutputStream(mFile);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, mFileOutPutStream);
            mFileOutPutStream.flush();
            mFileOutPutStream.close();
            // The ACTION_MEDIA_SCANNER_SCAN_FILE broadcast with the file's Uri asks the media
            // scanner to index the new image so gallery apps can list it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(mFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);

        } catch (Exception e) {
            ShareImageActivity.saved_image = null;
            e.printStackTrace();
        }

    }

    /**
     * Plays slide_down on the panel and only marks it GONE when the animation ends, so the panel
     * stays visible while it slides. The listener is attached after startAnimation but is still
     * called, because the animation runs on later frames.
     */
    public void slideDownAnimation(final View view) {

        Animation animation;
        animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

        view.startAnimation(animation);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * Handles the result of the text screen started with request code 27: on RESULT_OK the
     * returned "stickerPath" is loaded as a bitmap and added to rlMain as a sticker, the same way
     * the sticker panel adds one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 27) {
            if (resultCode == RESULT_OK) {

                // The text image comes back as a path string in the "stickerPath" extra, and Glide
                // loads it from that path.
                String stickerPath = data.getStringExtra("stickerPath");

                // A progress dialog is shown through Methods before the asynchronous load; both
                // onResourceReady and onLoadFailed dismiss it, so it closes on either outcome.
                Methods.progressDialogShow(activity);
                Glide.with(activity).asBitmap().load(stickerPath)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // The dialog opened before the load is closed here when the bitmap
                                // arrives, or in onLoadFailed.
                                Methods.progressDialogDismiss();
                                StickerImageView stickerView = new StickerImageView(activity);
                                stickerView.setImageBitmap(resource);
                                // Every sticker is tracked in stickerViews as well as added to
                                // rlMain, so hideStickerBorder() can reach it before a save.
                                stickerViews.add(stickerView);

                                rlMain.addView(stickerView);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                Methods.progressDialogDismiss();
                            }
                        });

            }
        }

    }
}
