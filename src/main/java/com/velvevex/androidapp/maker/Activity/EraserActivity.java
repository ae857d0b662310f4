/*
 * Lets the user cut a subject out of an image whose URI arrives in the "output" extra. AutoCutter
 * tries an automatic cutout, and on failure Glide loads the plain image instead. Either result
 * feeds importImageFromUri, which fits the image to the screen on a worker thread, keeps an
 * unpadded copy and its size in static fields, adds a transparent border, then calls
 * setImageBitmap to build the DrawingView. onClick only shows a toast until that DrawingView
 * exists. Smoothing and Done both scale the edit back, strip the border and mask it against
 * orgBitmap, then open SmootheningActivity or save a PNG and finish with RESULT_OK.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.mlkit.sample.AutoCutter;
import com.huawei.mlkit.sample.ImageProcessListener;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.DrawingView;
import com.velvevex.androidapp.maker.Common.ImageUtils;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Common.MultiTouchListener;
import com.velvevex.androidapp.maker.Common.ShaderView;
import com.velvevex.androidapp.maker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every tool button, undo, redo, back and done is routed through the single onClick below. The
 * activity registers itself as their listener in onCreate and initUI.
 */
public class EraserActivity
        extends AppCompatActivity
        implements View.OnClickListener
{
    /**
     * Both bitmaps are set together by the AutoCutter success path, the Glide fallback and the
     * smoothing result. importImageFromUri starts from auto_remove_bitmap.
     */
    public static Bitmap original_bitmap;
    public static Bitmap auto_remove_bitmap;
    private Activity activity;
    /**
     * initUI fills indices 0 to 3 with the erase, restore, smooth and zoom layouts. Index 4 stays
     * null.
     */
    private View[] menuList = new View[5];
    TextView tvSmooth;
    TextView txt_erase;
    TextView txt_restore;
    TextView txt_zoom;
    Dialog alertDialog;
    private ImageView imgBackToolbar;
    private ImageView imgDone;
    public ImageView imgOriginal;
    public ImageView imgSmooth;
    private LinearLayout lay_offset_seek;
    public DrawingView dv;
    private ImageView greenLayerView;
    public ImageView erase_btn;
    public LinearLayout erase_btn_rel;
    /**
     * Screen height less 120dp, set in onCreate. Together with width it bounds every resize in
     * importImageFromUri and getGreenLayerBitmap.
     */
    public int height;
    public Animation scale_anim;
    private ShaderView shaderView;
    public ImageView tbg_img;
    /**
     * Filled in initUI from the ic_background drawable through ImageUtils.getBgCircleBit.
     */
    public static Bitmap bgCircleBit = null;
    /**
     * onCreate sets this to 2. No other value is assigned in this class.
     */
    public static int curBgType = 1;
    /**
     * One shared DST_IN paint, built once when the class loads and reused by every createWithMask
     * call.
     */
    private static final Paint PAINT_FOR_MASK = createPaintForMask();
    public Uri data;
    public RelativeLayout rel_seek_container, rel_up_btns;
    /**
     * Offset progress maps to progress - 150 and radius progress maps to progress + 2 in the
     * listener classes at the end of this class.
     */
    private SeekBar offset_seekbar, radius_seekbar;
    /**
     * Request code checked in onActivityResult. A RESULT_OK for it finishes this activity with
     * RESULT_OK too.
     */
    private static final int REQUEST_FEATHER_ACTIVITY = 224;
    public LinearLayout restore_btn_rel;
    public LinearLayout zoom_btn_rel;
    public ImageView restore_btn, zoom_btn;
    /**
     * Holds the final edited, unpadded and masked result. It is written just before opening
     * SmootheningActivity or before saveNewBitmap, which writes it to disk.
     */
    public static Bitmap bitmap = null;
    private RelativeLayout main_rel;
    /**
     * Unpadded, screen-fitted copy of the imported image. Its size is kept in orgBitWidth and
     * orgBitHeight so the transparent border can be stripped again later.
     */
    public static Bitmap orgBitmap;
    /**
     * Repeating shader over the padded original, rebuilt by each getGreenLayerBitmap call.
     */
    public static BitmapShader patternBMPshader;
    public static int orgBitWidth;
    public static int orgBitHeight;
    /**
     * Starts as auto_remove_bitmap and is replaced step by step (resampled, fitted, padded, fitted
     * again) until setImageBitmap hands it to the DrawingView.
     */
    public Bitmap workingBitmap = null;
    public int width;
    /**
     * Set on the import worker thread when no bitmap could be produced. The progress dialog's
     * dismiss listener reads it to choose between finishing and showing the image.
     */
    public boolean showDialog = false;
    /**
     * Written by the save thread and by saveBitmap, and read by DismissDialog after the save
     * dialog closes.
     */
    private boolean saveFailed = false;
    public LinearLayout llSmooth;
    public ImageView imgUndo, imgRedo;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        // The URI string must be in the "output" extra. Both the cutout request and the Glide
        // preview load from it.
        this.data = Uri.parse(getIntent().getStringExtra("output"));
        this.activity = this;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        this.width = displayMetrics.widthPixels;
        // The height reserves 120dp of the screen while the full width is used. Both bound the
        // image in importImageFromUri.
        this.height = (screenHeight - ImageUtils.dpToPx(this, 120));
        curBgType = 2;
        this.scale_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_anim);
        // initUI must run before the postDelayed call below, because it is what assigns main_rel.
        initUI();
        this.imgBackToolbar = findViewById(R.id.imgBackToolbar);
        this.imgDone = findViewById(R.id.imgDone);
        this.txt_erase = findViewById(R.id.txt_erase);
        this.txt_restore = findViewById(R.id.txt_restore);
        this.tvSmooth = findViewById(R.id.tvSmooth);
        this.txt_zoom = findViewById(R.id.txt_zoom);
        this.imgBackToolbar.setOnClickListener(this);
        this.imgDone.setOnClickListener(this);
        // The cutout starts on the main thread one second later. Meanwhile initUI's Glide request
        // shows a preview in imgOriginal.
        this.main_rel.postDelayed(new Runnable()
        {
            public void run()
            {
                EraserActivity.this.backgroundRemoverService();
            }
        }, 1000L);
    }

    /**
     * Shows the shared progress dialog and requests an automatic cutout of data at 1024x1024 with
     * analyzer type 0. Both listener branches dismiss the dialog, store the bitmaps and continue
     * with importImageFromUri.
     */
    public void backgroundRemoverService() {
        Methods.progressDialogShow(activity);
        new AutoCutter.Builder(this)
                .setUri(data)
                .setAnalyzerType(0)
                .setImageSize(1024,1024)
                .setImageProccessListener(new ImageProcessListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        Methods.progressDialogDismiss();
                        // The preview is hidden once the cutout is ready. The DrawingView built
                        // later takes its place.
                        imgOriginal.setVisibility(View.GONE);
                        original_bitmap = bitmap;
                        // Image and mask are the same bitmap, so each alpha is multiplied by
                        // itself. Alpha 255 and 0 stay as they are, while 128 becomes about
                        // 128*128/255 ≈ 64.
                        auto_remove_bitmap = EraserActivity.createWithMask(original_bitmap, bitmap);
                        importImageFromUri();
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        Methods.progressDialogDismiss();
                        // Fallback: the plain image is loaded as a bitmap. Glide delivers
                        // onResourceReady on the main thread, so importImageFromUri is called
                        // there, as on the success path.
                        Glide.with(activity).asBitmap().load(data).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                original_bitmap = resource;
                                auto_remove_bitmap = EraserActivity.createWithMask(original_bitmap, resource);
                                importImageFromUri();
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
                    }
                })
                .build();
    }

    /**
     * Returns a bitmap the size of image holding its pixels, with each pixel's alpha scaled
     * by mask's alpha at the same spot. Where mask is transparent the result is
     * transparent. image must not be null.
     */
    public static final Bitmap createWithMask(Bitmap image, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(image, 0.0F, 0.0F, null);
        canvas.drawBitmap(mask, 0.0F, 0.0F, PAINT_FOR_MASK);
        return result;
    }

    /**
     * DST_IN keeps the destination pixels drawn first and scales them by the source's alpha.
     * Drawing the mask with this paint therefore cuts the image to the mask's shape.
     */
    private static final Paint createPaintForMask() {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        return paint;
    }

    /**
     * Binds the views, wires clicks and seek bars, and starts the Glide preview. It runs before dv
     * exists, so every handler it attaches must cope with dv being null.
     */
    private void initUI() {
        this.rel_seek_container = findViewById(R.id.rel_seek_container);

        this.erase_btn_rel = findViewById(R.id.erase_btn_rel);

        this.restore_btn_rel = findViewById(R.id.restore_btn_rel);
        this.llSmooth = findViewById(R.id.llSmooth);
        this.zoom_btn_rel = findViewById(R.id.zoom_btn_rel);

        this.main_rel = findViewById(R.id.main_rel);
        this.lay_offset_seek = findViewById(R.id.lay_offset_seek);
        this.imgUndo = findViewById(R.id.imgUndo);
        this.imgRedo = findViewById(R.id.imgRedo);
        this.rel_up_btns = findViewById(R.id.rel_up_btns);

        this.erase_btn = findViewById(R.id.erase_btn);

        this.restore_btn = findViewById(R.id.restore_btn);
        this.imgSmooth = findViewById(R.id.imgSmooth);
        this.zoom_btn = findViewById(R.id.zoom_btn);

        this.tbg_img = findViewById(R.id.tbg_img);
        this.imgOriginal = findViewById(R.id.imgOriginal);

        imgUndo.setOnClickListener(this);
        imgRedo.setOnClickListener(this);
        // Both buttons stay disabled until the UndoRedoListener set in setImageBitmap reports
        // history.
        imgUndo.setEnabled(false);
        imgRedo.setEnabled(false);

        this.erase_btn.setOnClickListener(this);

        this.restore_btn.setOnClickListener(this);
        this.imgSmooth.setOnClickListener(this);
        this.zoom_btn.setOnClickListener(this);

        this.menuList[0] = findViewById(R.id.erase_btn_lay);

        this.menuList[1] = findViewById(R.id.restore_btn_lay);

        this.menuList[2] = findViewById(R.id.rlSmooth);

        this.menuList[3] = findViewById(R.id.zoom_btn_lay);

        // The seek bar listeners check dv for null, because the bars can be moved before the
        // import finishes.
        this.offset_seekbar = findViewById(R.id.offset_seekbar);
        this.offset_seekbar.setOnSeekBarChangeListener(new OffsetSeekListener());
        this.radius_seekbar = findViewById(R.id.radius_seekbar);
        this.radius_seekbar.setOnSeekBarChangeListener(new RadiusSeekListener());
        // TouchBlocker consumes every touch on the offset panel, so touches there are not passed
        // to views behind it.
        this.lay_offset_seek.setOnTouchListener(new TouchBlocker());

        this.tbg_img.setImageResource(R.drawable.ic_background);

        bgCircleBit = ImageUtils.getBgCircleBit(this.activity, R.drawable.ic_background);

        // Preview of the raw image, with an animated loading thumbnail and the launcher icon on
        // error. onSuccess hides it.
        Glide.with(this.activity)
                .load(this.data)
                .apply(new RequestOptions().error(R.mipmap.ic_launcher))
                .thumbnail(Glide.with(this.activity)
                        .load(R.drawable.ic_loading_gif))
                .into(this.imgOriginal);
    }

    /**
     * The save runs on a worker thread. Dismissing the dialog finishes with RESULT_OK, unless
     * saving failed.
     */
    public void saveNewBitmap()
    {
        // The flag is reset so that a failure from an earlier attempt does not block a later save.
        this.saveFailed = false;
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Processing image...", true);
        progressDialog.setCancelable(false);
        // Compressing and writing run off the main thread. Dismissing the dialog from the worker
        // is what triggers DismissDialog, which reads saveFailed.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    EraserActivity.this.saveBitmap(EraserActivity.bitmap);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    EraserActivity.this.saveFailed = true;
                }
                progressDialog.dismiss();
            }
        }).start();
        progressDialog.setOnDismissListener(new DismissDialog());
    }

    /**
     * Writes image as a PNG into the ".CutOut" directory from Methods.getDirectory, named by a
     * timestamp accurate to the second. Any failure only sets saveFailed.
     */
    public void saveBitmap(Bitmap image)
    {
        File directory = new File(Methods.getDirectory(".CutOut"));
        // mkdirs is tried only when the directory is missing. If it still fails, nothing is
        // written.
        if ((!directory.exists()) && (!directory.mkdirs()))
        {
            this.saveFailed = true;
            Log.d("", "Can't create directory to save image.");
            Toast.makeText(getApplicationContext(), "Can't create directory to save image.", Toast.LENGTH_SHORT).show();
        }
        else
        {
            try
            {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                // A second save within the same second gets the same name, and FileOutputStream
                // then overwrites the earlier file.
                File file = new File(directory.getPath() + File.separator + timeStamp + ".png");
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream outputStream = new FileOutputStream(file);
                try
                {
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    image.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.flush();
                }
                finally
                {
                    // The stream is closed in finally, even when compress or flush throws.
                    outputStream.close();
                }
                // Asks the media scanner to index the new file so that gallery apps can list it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                this.saveFailed = true;
            }
        }
    }

    /**
     * Every branch needs dv, which exists only after setImageBitmap has run. Until then any click
     * just shows the toast.
     */
    public void onClick(View view)
    {
        if (this.dv != null) {
            switch (view.getId())
            {
                // IDs not listed below are ignored.
                default:
                    return;
                // Extracts the edit from dv, unpads it, combines it with orgBitmap through
                // ImageUtils.bitmapmasking1 and opens SmootheningActivity. onActivityResult
                // re-imports the smoothed result. A null final bitmap or an OutOfMemoryError
                // leaves the screen unchanged.
                case R.id.llSmooth:
                case R.id.imgSmooth:
                    menuSelector(this.imgSmooth);
                    bitmap = dv.getFinalBitmap();
                    if (bitmap != null) {
                        try
                        {
                            // DrawingView holds the image with a border of padding on every side
                            // (see importImageFromUri), so the edited bitmap is first scaled to
                            // padded size, the border is cropped off, then it is scaled to the
                            // unpadded size. Example: orgBitWidth 1000 and padding 126 give 1252,
                            // cropped to 1000.
                            int padding = ImageUtils.dpToPx(this, 42);
                            bitmap = ImageUtils.resizeBitmap(bitmap, padding + padding + orgBitWidth, padding + padding + orgBitHeight);
                            bitmap = Bitmap.createBitmap(bitmap, padding, padding, bitmap.getWidth() - (padding + padding), bitmap.getHeight() - (padding + padding));
                            bitmap = Bitmap.createScaledBitmap(bitmap, orgBitWidth, orgBitHeight, true);
                            bitmap = ImageUtils.bitmapmasking1(orgBitmap, bitmap);
                            startActivityForResult(new Intent(this.activity, SmootheningActivity.class), Methods.RC_SMOOTH);
                            return;
                        }
                        catch (OutOfMemoryError e)
                        {
                            e.printStackTrace();
                            return;
                        }
                    }
                    break;
                case R.id.imgBackToolbar:
                    onBackPressed();
                    return;
                // undoChange is posted to the UI thread. The worker's 500 ms sleep keeps the
                // "Undoing..." dialog up for about half a second before it dismisses it.
                case R.id.imgUndo:
                    final ProgressDialog progressDialogUndo = ProgressDialog.show(this, "", "Undoing...", true);
                    progressDialogUndo.setCancelable(false);
                    new Thread(new Runnable()
                    {
                        public void run() {
                            try {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        dv.undoChange();
                                    }
                                });
                                Thread.sleep(500L);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            progressDialogUndo.dismiss();
                        }
                    }).start();
                    break;
                // Same pattern as undo, calling redoChange behind a "Redoing..." dialog.
                case R.id.imgRedo:
                    final ProgressDialog progressDialogRedo = ProgressDialog.show(this, "", "Redoing...", true);
                    progressDialogRedo.setCancelable(false);
                    new Thread(new Runnable()
                    {
                        public void run() {
                            try {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        dv.redoChange();
                                    }
                                });
                                Thread.sleep(500L);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            progressDialogRedo.dismiss();
                        }
                    }).start();
                    break;
                // The extraction and save run only once AdManager reports that the interstitial
                // was dismissed. With no final bitmap the activity finishes without saving. An
                // OutOfMemoryError leaves it open.
                case R.id.imgDone:
                    AdManager.admobInterstitialAd_Intent(this.activity, new AdManager.AdDismissedListener() {
                        @Override
                        public void onAdDismissed() {
                            bitmap = dv.getFinalBitmap();
                            if (bitmap != null) {
                                try {
                                    int padding = ImageUtils.dpToPx(activity, 42);
                                    // Same unpadding as the smoothing path: scale to padded size,
                                    // crop padding from each edge, scale to orgBitWidth x
                                    // orgBitHeight, then mask against orgBitmap.
                                    bitmap = ImageUtils.resizeBitmap(bitmap, (padding + padding) + orgBitWidth, (padding + padding) + orgBitHeight);
                                    bitmap = Bitmap.createBitmap(bitmap, padding, padding, bitmap.getWidth() - (padding + padding), bitmap.getHeight() - (padding + padding));
                                    bitmap = Bitmap.createScaledBitmap(bitmap, orgBitWidth, orgBitHeight, true);
                                    bitmap = ImageUtils.bitmapmasking1(orgBitmap, bitmap);
                                    saveNewBitmap();
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                            } else {
                                finish();
                            }
                        }
                    });
                    break;
                // Turns on touch drawing in dv and removes main_rel's gesture listener so touches
                // reach dv. Then it switches to erase mode.
                case R.id.erase_btn:
                case R.id.erase_btn_rel:
                    menuSelector(this.erase_btn);
                    setSelected(R.id.erase_btn_lay);
                    this.dv.enableTouchClear(true);
                    // Removes the zoom listener that the zoom branch may have installed, so
                    // touches are no longer taken as pan or zoom gestures.
                    this.main_rel.setOnTouchListener(null);
                    this.dv.setMODE(DrawingView.MODE_ERASE);
                    this.dv.invalidate();
                    break;
                case R.id.restore_btn:
                case R.id.restore_btn_rel:
                    menuSelector(this.restore_btn);
                    setSelected(R.id.restore_btn_lay);
                    this.dv.enableTouchClear(true);
                    this.main_rel.setOnTouchListener(null);
                    this.dv.setMODE(DrawingView.MODE_RESTORE);
                    this.dv.invalidate();
                    break;
                // Turns touch drawing off and gives main_rel a MultiTouchListener that allows
                // rotation and scaling down to 0.1, which is 10% of full size.
                case R.id.zoom_btn:
                case R.id.zoom_btn_rel:
                    menuSelector(this.zoom_btn);

                    this.dv.enableTouchClear(false);
                    MultiTouchListener multiTouchListener = new MultiTouchListener();
                    multiTouchListener.enableRotation(true);
                    multiTouchListener.setHandleTransparecy(true);
                    multiTouchListener.setMinScale(0.1F);
                    this.main_rel.setOnTouchListener(multiTouchListener);
                    setSelected(R.id.zoom_btn_lay);
                    this.dv.setMODE(DrawingView.MODE_NONE);
                    this.dv.invalidate();
                    break;
            }
        }
        else {
            Toast.makeText(this, "Please import image!!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares each tool icon with imgPos by reference. The matching icon and its label, which
     * share an array index, get colorPrimary and all others get black. An ImageView not in the
     * list turns every tool black.
     */
    public void menuSelector(ImageView imgPos) {
        ImageView[] imageViews = new ImageView[]{this.erase_btn, this.restore_btn, this.imgSmooth, this.zoom_btn};
        TextView[] textViews = new TextView[]{this.txt_erase, this.txt_restore, this.tvSmooth, this.txt_zoom};
        for (int b = 0; b < imageViews.length; b++) {
            if (imageViews[b] == imgPos) {
                imageViews[b].setColorFilter(ContextCompat.getColor(this.activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                textViews[b].setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                imageViews[b].setColorFilter(ContextCompat.getColor(this.activity, R.color.black), PorterDuff.Mode.SRC_IN);
                textViews[b].setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * Handles two results: a RESULT_OK for REQUEST_FEATHER_ACTIVITY finishes this screen, and a
     * smoothing RESULT_OK re-imports Methods.bmpSmooth. setImageBitmap then builds a new
     * DrawingView in place of the old one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Success is passed on to this activity's caller.
        if ((resultCode == RESULT_OK) && (requestCode == REQUEST_FEATHER_ACTIVITY))
        {
            setResult(RESULT_OK);
            finish();
        }
        if ((resultCode == RESULT_OK) && (requestCode == Methods.RC_SMOOTH)) {
            EraserActivity.original_bitmap = Methods.bmpSmooth;
            // As in backgroundRemoverService, the smoothed bitmap is masked by its own alpha.
            EraserActivity.auto_remove_bitmap = EraserActivity.createWithMask(EraserActivity.original_bitmap, Methods.bmpSmooth);
            importImageFromUri();
        }
    }

    /**
     * Replaces the default back behaviour with a confirmation dialog. Its "Yes" is registered as
     * the negative button and finishes the activity, while "No" is the positive button and only
     * cancels the dialog.
     */
    public void onBackPressed()
    {
       // The device-default dialog theme is used from ICE_CREAM_SANDWICH on, and Theme_Dialog on
       // older versions.
       alertDialog = new AlertDialog.Builder(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.style.Theme_DeviceDefault_Dialog : android.R.style.Theme_Dialog)
                .setTitle("Unsaved work").setIcon(R.mipmap.ic_launcher).setMessage("Do you want to exit without saving?")
                .setNegativeButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        EraserActivity.this.finish();
                    }
                }).setPositiveButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                }).create();
        // Sets the dialog window's animations from the MyDialogTheme style before it is shown.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.MyDialogTheme;
        alertDialog.show();
    }

    /**
     * Fits auto_remove_bitmap to width x height on a worker thread behind a progress dialog,
     * stores the unpadded copy and its size, and adds the border. The dialog's dismiss listener
     * then either finishes with an error or calls setImageBitmap.
     */
    public void importImageFromUri()
    {
        this.workingBitmap = auto_remove_bitmap;
        this.showDialog = false;
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Importing image...", true);
        progressDialog.setCancelable(false);
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    if (EraserActivity.this.workingBitmap != null)
                    {
                        // The target passed is the larger screen dimension. For example, width
                        // 1080 and height 2000 pass 2000.
                        EraserActivity.this.workingBitmap = ImageUtils.getResampleImageBitmapValue(EraserActivity.this.workingBitmap, EraserActivity.this, EraserActivity.this.width > EraserActivity.this.height ? EraserActivity.this.width : EraserActivity.this.height);
                        StringBuilder logMessage = new StringBuilder();
                        logMessage.append(EraserActivity.this.workingBitmap.getWidth()).append(" ").append(EraserActivity.this.width).append(" Resizing Image ");
                        if ((EraserActivity.this.workingBitmap.getWidth() <= EraserActivity.this.width) && (EraserActivity.this.workingBitmap.getHeight() <= EraserActivity.this.height))
                        {
                            logMessage.append(false).append(" ").append(EraserActivity.this.workingBitmap.getHeight()).append(" ").append(EraserActivity.this.height);
                            Log.i("texting", logMessage.toString());
                            // Inside this branch neither side exceeds the bounds, so the test
                            // reduces to both sides being strictly smaller.
                            if ((EraserActivity.this.workingBitmap.getWidth() > EraserActivity.this.width) || (EraserActivity.this.workingBitmap.getHeight() > EraserActivity.this.height) || ((EraserActivity.this.workingBitmap.getWidth() < EraserActivity.this.width) && (EraserActivity.this.workingBitmap.getHeight() < EraserActivity.this.height))) {
                                EraserActivity.this.workingBitmap = ImageUtils.resizeBitmap(EraserActivity.this.workingBitmap,EraserActivity.this.width, EraserActivity.this.height);
                            }
                        }
                        Log.i("texting", logMessage.append(true).append(" ").append(EraserActivity.this.workingBitmap.getHeight()).append(" ").append(EraserActivity.this.height).toString());
                        // This resize to width x height runs on every non-null path, whatever the
                        // branch above did.
                        EraserActivity.this.workingBitmap = ImageUtils.resizeBitmap(EraserActivity.this.workingBitmap,EraserActivity.this.width, EraserActivity.this.height);
                    }
                    else
                    {
                        Toast.makeText(EraserActivity.this, "Error while getting image.", Toast.LENGTH_SHORT).show();
                        EraserActivity.this.finish();
                    }
                    // A null here, from a failed resample or resize, is reported through
                    // showDialog when the dialog is dismissed.
                    if (EraserActivity.this.workingBitmap == null)
                    {
                        EraserActivity.this.showDialog = true;
                    }
                    else
                    {
                        // A mutable copy taken before padding is added. The green layer and the
                        // final masking step both draw from this unpadded copy.
                        EraserActivity.orgBitmap = EraserActivity.this.workingBitmap.copy(EraserActivity.this.workingBitmap.getConfig(), true);
                        int padding = ImageUtils.dpToPx(EraserActivity.this, 42);
                        // Recorded before padding. The smooth and done paths scale the edit back
                        // to this size plus the border and then crop the border away.
                        EraserActivity.orgBitWidth = EraserActivity.this.workingBitmap.getWidth();
                        EraserActivity.orgBitHeight = EraserActivity.this.workingBitmap.getHeight();
                        // Adds a transparent border of padding on every side around the image.
                        // Example: a 1000x800 image with padding 126 becomes 1252x1052.
                        Bitmap paddedBitmap = Bitmap.createBitmap(padding + padding + EraserActivity.this.workingBitmap.getWidth(), padding + padding + EraserActivity.this.workingBitmap.getHeight(), EraserActivity.this.workingBitmap.getConfig());
                        Canvas canvas = new Canvas(paddedBitmap);
                        canvas.drawColor(Color.TRANSPARENT);
                        canvas.drawBitmap(EraserActivity.this.workingBitmap, padding, padding, null);
                        EraserActivity.this.workingBitmap = paddedBitmap;
                        // Fits the padded bitmap to the screen bounds only when it is too large,
                        // or smaller in both dimensions. The DrawingView therefore shows a scaled
                        // padded image, which the extraction paths undo.
                        if ((EraserActivity.this.workingBitmap.getWidth() > EraserActivity.this.width) || (EraserActivity.this.workingBitmap.getHeight() > EraserActivity.this.height) || ((EraserActivity.this.workingBitmap.getWidth() < EraserActivity.this.width) && (EraserActivity.this.workingBitmap.getHeight() < EraserActivity.this.height))) {
                            EraserActivity.this.workingBitmap = ImageUtils.resizeBitmap(EraserActivity.this.workingBitmap,EraserActivity.this.width, EraserActivity.this.height);
                        }
                    }
                    // Keeps the "Importing image..." dialog visible for at least a second before
                    // it is dismissed.
                    Thread.sleep(1000L);
                }
                catch (OutOfMemoryError e)
                {
                    e.printStackTrace();
                    EraserActivity.this.showDialog = true;
                    progressDialog.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    EraserActivity.this.showDialog = true;
                    progressDialog.dismiss();
                }
                // Dismisses the dialog on every path. The catch blocks may already have dismissed
                // it.
                progressDialog.dismiss();
            }
        }).start();
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            // Dialog dismiss listeners run on the thread that created the dialog, here the main
            // thread. setImageBitmap can therefore touch views even though the worker called
            // dismiss.
            public void onDismiss(DialogInterface dialog)
            {
                if (EraserActivity.this.showDialog)
                {
                    Toast.makeText(EraserActivity.this, "Error while getting image.", Toast.LENGTH_SHORT).show();
                    EraserActivity.this.finish();
                }
                else
                {
                    EraserActivity.this.setImageBitmap();
                }
            }
        });
    }

    /**
     * Builds a new DrawingView on the finished workingBitmap, a tinted layer behind it and a
     * ShaderView in main_rel_parent. It starts in MODE_NONE with touch disabled, so no editing
     * happens until a tool is chosen.
     */
    public void setImageBitmap()
    {
        this.dv = new DrawingView(this);
        this.greenLayerView = new ImageView(this);
        this.dv.setImageBitmap(this.workingBitmap);
        this.greenLayerView.setImageBitmap(getGreenLayerBitmap(this.workingBitmap));
        this.dv.enableTouchClear(false);
        this.dv.setMODE(DrawingView.MODE_NONE);
        this.dv.invalidate();
        // The values follow the listeners' mappings: 225 - 150 gives offset 75 and 18 + 2 gives
        // radius 20. The bars and dv therefore agree.
        this.offset_seekbar.setProgress(225);
        this.radius_seekbar.setProgress(18);
        this.dv.setRadius(20);
        this.dv.setOffset(75);
        this.dv.invalidate();
        // Fills main_rel_parent and is handed to dv through setShaderView.
        this.shaderView = new ShaderView(this);
        this.shaderView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout)findViewById(R.id.main_rel_parent)).addView(this.shaderView);
        this.dv.setShaderView(this.shaderView);
        // Resets scale and translation left by zoom gestures on an earlier image, so the new one
        // starts unzoomed and centred.
        this.main_rel.setScaleX(1.0F);
        this.main_rel.setScaleY(1.0F);
        this.main_rel.setTranslationX(0.0F);
        this.main_rel.setTranslationY(0.0F);
        // Removes any earlier DrawingView and green layer, which matters when a smoothing result
        // is re-imported.
        this.main_rel.removeAllViews();
        // greenLayerView is added first so dv draws above it. It stays hidden except in restore
        // mode.
        this.main_rel.addView(this.greenLayerView);
        this.main_rel.addView(this.dv);
        this.dv.invalidate();
        this.greenLayerView.setVisibility(View.GONE);

        // DrawingView reports whether undo and redo are possible. setBGDrawable only turns each
        // button's enabled state on or off.
        this.dv.setUndoRedoListener(new DrawingView.UndoRedoListener() {
            @Override
            public void enableUndo(boolean isEnabled, int undoLength) {
                if (isEnabled) {
                    setBGDrawable(undoLength, imgUndo, R.drawable.ic_undo, isEnabled);
                } else {
                    setBGDrawable(undoLength, imgUndo, R.drawable.ic_undo_1, isEnabled);
                }
            }

            @Override
            public void enableRedo(boolean isEnabled, int redoLength) {
                if (isEnabled) {
                    setBGDrawable(redoLength, imgRedo, R.drawable.ic_redo, isEnabled);
                } else {
                    setBGDrawable(redoLength, imgRedo, R.drawable.ic_redo_1, isEnabled);
                }
            }
        });

        this.workingBitmap.recycle();

        this.dv.setActionListener(new DrawingView.ActionListener() {
            @Override
            public void onAction(int action) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onActionCompleted(int action) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Posts to the UI thread, so DrawingView may report from any thread. Only the enabled state
     * changes; undoLength and drawable are not read here.
     */
    public void setBGDrawable(int undoLength, ImageView imgView, int drawable, boolean isEnabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgView.setEnabled(isEnabled);
            }
        });
    }

    /**
     * Builds two padded canvases from orgBitmap: a tinted one, which is returned for
     * greenLayerView, and a plain one, which is wrapped in patternBMPshader. Both are resized to
     * width x height like the working bitmap. Only source's config is used.
     */
    public Bitmap getGreenLayerBitmap(Bitmap source) {
        Paint paint = new Paint();
        int padding = ImageUtils.dpToPx(this, 42);
        // setAlpha must come after setColor, because setColor also replaces the alpha. 80 of 255
        // is about 31% opacity.
        paint.setColor(Color.GREEN);
        paint.setAlpha(80);

        // Both layers use the padded size (orgBitWidth + 2 * padding) so they line up with the padded
        // bitmap in DrawingView.
        Bitmap tintedBitmap = Bitmap.createBitmap(padding + padding + orgBitWidth, padding + padding + orgBitHeight, source.getConfig());
        Canvas tintedCanvas = new Canvas(tintedBitmap);
        tintedCanvas.drawColor(Color.TRANSPARENT);
        tintedCanvas.drawBitmap(orgBitmap, padding, padding, null);
        // Tints only the image area inside the padding, matching the padding-offset layout of
        // the working bitmap.
        tintedCanvas.drawRect(padding, padding, padding + orgBitWidth, padding + orgBitHeight, paint);

        Bitmap patternBitmap = Bitmap.createBitmap( padding + padding + orgBitWidth,  padding + padding + orgBitHeight, source.getConfig());
        Canvas patternCanvas = new Canvas(patternBitmap);
        patternCanvas.drawColor(Color.TRANSPARENT);

        patternCanvas.drawBitmap(orgBitmap,padding, padding, null);
        // REPEAT tiling on both axes repeats the pattern if the shader is sampled outside the
        // bitmap's bounds.
        patternBMPshader = new BitmapShader(ImageUtils.resizeBitmap(patternBitmap, this.width, this.height), Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);

        return ImageUtils.resizeBitmap(tintedBitmap, this.width, this.height);
    }

    /**
     * The offset bar is shown for erase and restore and hidden for smooth and zoom. greenLayerView is visible
     * only in restore.
     */
    public void setSelected(int layoutId)
    {
        if (layoutId == R.id.erase_btn_lay) {
            this.lay_offset_seek.setVisibility(View.VISIBLE);
        }
        if (layoutId == R.id.restore_btn_lay) {
            this.lay_offset_seek.setVisibility(View.VISIBLE);
        }
        if (layoutId == R.id.rlSmooth) {
            this.lay_offset_seek.setVisibility(View.INVISIBLE);
        }
        if (layoutId == R.id.zoom_btn_lay) {
            this.lay_offset_seek.setVisibility(View.INVISIBLE);
        }
        if (layoutId == R.id.restore_btn_lay) {
            this.greenLayerView.setVisibility(View.VISIBLE);
        } else {
            this.greenLayerView.setVisibility(View.GONE);
        }
        // Every tool except zoom passes main_rel's current X scale, which zoom gestures may have
        // changed, to dv.updateOnScale.
        if (layoutId != R.id.zoom_btn_lay) {
            this.dv.updateOnScale(this.main_rel.getScaleX());
        }
    }

    /**
     * Frees workingBitmap if still held and closes dv's progress dialog while it is showing and
     * the activity is not finishing, before the normal teardown.
     */
    public void onDestroy()
    {
        if (this.workingBitmap != null)
        {
            this.workingBitmap.recycle();
            this.workingBitmap = null;
        }
        if ((!isFinishing()) && (this.dv != null) && (this.dv.pd != null) && (this.dv.pd.isShowing())) {
            this.dv.pd.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Ends this screen with RESULT_OK and an intent naming ImageEditor1Activity. After a failed
     * save it shows a message and stays open instead.
     */
    class DismissDialog implements DialogInterface.OnDismissListener {
        /**
         * Runs on the main thread after the save thread dismisses the progress dialog. By then
         * saveFailed holds the outcome.
         */
        public void onDismiss(DialogInterface dialog)
        {
            if (EraserActivity.this.saveFailed)
            {
                Toast.makeText(EraserActivity.this, "Error while saving image.", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(EraserActivity.this.activity, ImageEditor1Activity.class);
            EraserActivity.this.setResult(RESULT_OK, intent);
            EraserActivity.this.finish();
        }
    }

    /**
     * Maps progress p to offset p - 150. For example, 0 gives -150 and 225 gives 75. Moves before
     * dv exists are ignored.
     */
    class OffsetSeekListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (EraserActivity.this.dv != null) {
                EraserActivity.this.dv.setOffset(progress - 150);
                EraserActivity.this.dv.invalidate();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {}

        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    /**
     * Maps progress p to radius p + 2, so the smallest radius is 2, at progress 0.
     */
    class RadiusSeekListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (EraserActivity.this.dv != null) {
                EraserActivity.this.dv.setRadius(progress + 2);
                EraserActivity.this.dv.invalidate();
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {}

        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    /**
     * Returning true marks every touch as handled, so the view it is attached to absorbs all
     * touches.
     */
    class TouchBlocker implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent event)
        {
            return true;
        }
    }
}
