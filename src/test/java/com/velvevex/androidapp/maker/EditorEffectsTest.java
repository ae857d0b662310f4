/*
 * Robolectric tests that drive the second editing screen through its views and check the pixels it
 * produces. setUp writes a two-colour photo to the temp file the activity loads, builds the
 * activity, then pumps the main looper until that photo is shown. Tests click toolbar buttons and
 * send synthetic touches. They read results either from the bitmap imgMain holds (shown) or from
 * the view as rendered with its colour filter (drawnPixel). The text test builds AddTextActivity
 * from the intent the editor started and hands its result back to the editor; the last tests check
 * colour-filter and colour-bar rules directly.
 */
package com.velvevex.androidapp.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velvevex.androidapp.maker.Activity.AddTextActivity;
import com.velvevex.androidapp.maker.Activity.ImageEditor2Activity;
import com.velvevex.androidapp.maker.Activity.ShareImageActivity;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.ColorFilterGenerator;
import com.velvevex.androidapp.maker.Common.ColorSeekBar;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Common.StickerImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Photo editor, second screen: ImageEditor2Activity opened on .Temp/Temp.png as
 * ImageEditor1Activity's Done leaves it, and AddTextActivity started from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorEffectsTest {

    /**
     * Tests compare exact pixels against these two colours. They are opaque and PNG is lossless,
     * so they come back from the temp file unchanged.
     */
    private static final int LEFT = Color.rgb(200, 40, 40), RIGHT = Color.rgb(40, 40, 200);
    private ImageEditor2Activity editor;
    private Bitmap photo;

    @Before
    public void setUp() throws Exception {
        TestMedia.setUp();
        AdManager.admobInterstitialAd_Load();
        // A 200x150 photo, red on the left half, blue on the right.
        photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(LEFT);
        Paint paint = new Paint();
        paint.setColor(RIGHT);
        canvas.drawRect(100, 0, 200, 150, paint);
        // The name is appended with no separator, so the directory string is taken to end with
        // one; it must be the file the editor reads on start.
        try (FileOutputStream out = new FileOutputStream(Methods.getDirectory(".Temp") + "Temp.png")) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setup() runs create, start, resume and makes the activity visible, so views get real
        // sizes from the configured 360x640dp screen.
        editor = Robolectric.buildActivity(ImageEditor2Activity.class).setup().get();
        // Loading is asynchronous. Sampling x=2 at mid-height proves the red half of this photo is
        // shown, not some earlier or blank bitmap.
        waitFor(() -> shown() != null && shown().getPixel(2, shown().getHeight() / 2) == LEFT);
    }

    private <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    /**
     * Returns the bitmap as stored, without any colour filter; null while the drawable is missing
     * or not a BitmapDrawable.
     */
    private Bitmap shown() {
        ImageView imgMain = view(R.id.imgMain);
        return imgMain.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) imgMain.getDrawable()).getBitmap() : null;
    }

    /** imgMain as drawn on screen, colour filter included. */
    private int drawnPixel(float fx, float fy) {
        // Renders the whole view into a bitmap of its own size, so scaling and the colour filter
        // both apply. Fractions pick the pixel: fx 0.25 on a 720-pixel-wide view samples x=180.
        ImageView imgMain = view(R.id.imgMain);
        Bitmap bmp = Bitmap.createBitmap(imgMain.getWidth(), imgMain.getHeight(), Bitmap.Config.ARGB_8888);
        imgMain.draw(new Canvas(bmp));
        return bmp.getPixel((int) (bmp.getWidth() * fx), (int) (bmp.getHeight() * fy));
    }

    /**
     * Up to 300 rounds: each advances main-looper time by 20 ms and then tests the condition. It
     * then sleeps 10 ms of real time so background threads can post work. Failure comes after
     * about 6 s of looper time, and even an already-true condition costs one idle round.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    private static void touch(View v, int action) {
        // Centre of the view, in its own coordinates.
        touch(v, action, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** A touch at (x, y) in v's coordinates, with raw coordinates on the screen. */
    private static void touch(View v, int action, float x, float y) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // obtain is given screen coordinates, so getRawX/getRawY report screen positions.
        // offsetLocation then shifts only getX/getY back to view-local values, keeping both kinds
        // consistent for code that reads either.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        event.offsetLocation(-at[0], -at[1]);
        // Each call is a single independent event; nothing pairs a DOWN with an UP.
        v.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Counts rlMain's children first, then opens the sticker panel, waits for the row at position
     * to bind, and taps it. It waits for exactly one new child that has been laid out, and returns
     * the child at the old count, so the new sticker must be appended last.
     */
    private StickerImageView addSticker(int position) throws Exception {
        RelativeLayout rlMain = view(R.id.rlMain);
        int before = rlMain.getChildCount();
        view(R.id.imgStickers).performClick();
        RecyclerView rvSticker = view(R.id.rvSticker);
        waitFor(() -> rvSticker.findViewHolderForAdapterPosition(position) != null);
        rvSticker.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgSticker).performClick();
        waitFor(() -> rlMain.getChildCount() == before + 1 && rlMain.getChildAt(before).getWidth() > 0);
        return (StickerImageView) rlMain.getChildAt(before);
    }

    @Test
    public void stickerIsAddedMovedAndItsControlsHideAndShow() throws Exception {
        // The sticker panel stays hidden until a sticker exists.
        assertEquals(View.GONE, view(R.id.llStickerData).getVisibility());
        StickerImageView sticker = addSticker(0);
        assertEquals(View.VISIBLE, view(R.id.llStickerData).getVisibility());
        assertEquals(35, ((RecyclerView) view(R.id.rvSticker)).getAdapter().getItemCount());
        // Child 2 of the sticker acts as its delete handle throughout these tests.
        View delete = sticker.getChildAt(2);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Touching the photo hides the controls; touching the sticker brings them back.
        touch(view(R.id.imgMain), MotionEvent.ACTION_DOWN);
        assertEquals(View.INVISIBLE, delete.getVisibility());
        touch(sticker, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // Dragging moves it; dragging the corner handle from 45 degrees to 0 degrees, twice as far
        // out, scales and rotates it.
        touch(sticker, MotionEvent.ACTION_MOVE, sticker.getWidth() / 2f + 30, sticker.getHeight() / 2f + 20);
        assertEquals(30f, sticker.getTranslationX(), 0.5f);
        assertEquals(20f, sticker.getTranslationY(), 0.5f);
        int width = sticker.getWidth();
        // Both coordinates use the width, placing points on the diagonal of a square sticker. With
        // width 200, a=90: DOWN at offset (90,90), about 127 px out at 45 degrees; MOVE to
        // (180,0), 180 px out at 0 degrees. That gives rotation -45 and size times about 1.41,
        // which clears the 1.2 check.
        float a = width / 2f - 10;
        touch(sticker, MotionEvent.ACTION_DOWN, width / 2f + a, width / 2f + a);
        touch(sticker, MotionEvent.ACTION_MOVE, width / 2f + 2 * a, width / 2f);
        // Lets the layout change posted by the scale run before the width is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-45f, sticker.getRotation(), 1f);
        assertTrue(sticker.getWidth() > width * 1.2);
        // The delete handle removes it.
        delete.performClick();
        // Only the photo's child is left once the sticker is gone.
        assertEquals(1, ((RelativeLayout) view(R.id.rlMain)).getChildCount());
    }

    @Test
    public void effectEntryZeroRestoresThePhoto() throws Exception {
        // Flipping first makes the shown bitmap differ from the original, with pixel (10,10) now
        // blue, so a restore is observable.
        view(R.id.imgFlipPhoto).performClick();
        assertEquals(RIGHT, shown().getPixel(10, 10));
        view(R.id.imgEffects).performClick();
        assertEquals(View.VISIBLE, view(R.id.llEffectData).getVisibility());
        RecyclerView rvEffect = view(R.id.rvEffect);
        assertEquals(20, rvEffect.getAdapter().getItemCount());
        waitFor(() -> rvEffect.findViewHolderForAdapterPosition(0) != null);
        rvEffect.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgEffect).performClick();
        // sameAs compares size and every pixel with the unflipped photo, so entry 0 undoes the
        // flip too.
        assertTrue(shown().sameAs(photo));
        // The lookup tables GPUImage would get (it needs OpenGL ES, absent here) are 512x512 images.
        Bitmap lookup = BitmapFactory.decodeResource(editor.getResources(), R.drawable.lookup7);
        assertEquals(512, lookup.getWidth());
        assertEquals(512, lookup.getHeight());
    }

    @Test
    public void adjustmentChangesPixelsCancelRestoresApplyBakes() throws Exception {
        // Quarter width, mid-height lies in the red half; drawnPixel is used because adjustments
        // work as a colour filter on the view.
        int before = drawnPixel(0.25f, 0.5f);
        view(R.id.imgAdjustment).performClick();
        view(R.id.ll_img_brightness).performClick();
        assertEquals(View.VISIBLE, view(R.id.ll_adjustSeekbar).getVisibility());
        SeekBar bar = view(R.id.seekbar_adjust);
        // Green starts at 40, leaving room to rise by more than 50; red at 200 would clip near
        // 255.
        bar.setProgress(180);
        int brighter = drawnPixel(0.25f, 0.5f);
        assertTrue(Color.green(brighter) > Color.green(before) + 50);
        view(R.id.img_cancel).performClick();
        // Cancel must bring back the exact earlier pixel.
        assertEquals(before, drawnPixel(0.25f, 0.5f));

        // Temperature: the warm end of the colour bar lowers blue; Apply bakes it into the photo.
        view(R.id.ll_img_temp).performClick();
        ColorSeekBar temp = view(R.id.seekbar_adjustTemp);
        assertEquals(View.VISIBLE, temp.getVisibility());
        // 100 is the warm end, where the bar's colour has more red than blue.
        temp.setColorBarPosition(100);
        // Three-quarter width samples the blue half, whose blue of 200 must fall below 150.
        int warm = drawnPixel(0.75f, 0.5f);
        assertTrue(Color.blue(warm) < 150);
        view(R.id.img_saveEffect).performClick();
        ImageView imgMain = view(R.id.imgMain);
        // After Apply no filter is left, yet the drawn pixel still equals warm, so the warmed
        // colours are now in the bitmap itself.
        assertEquals(null, imgMain.getColorFilter());
        assertEquals(warm, drawnPixel(0.75f, 0.5f));
    }

    @Test
    public void textDoneReturnsPngThatEditorAddsAsSticker() throws Exception {
        view(R.id.imgText).performClick();
        // The same intent is used to build AddTextActivity and later to deliver the result, so the
        // editor matches it to its request.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        AddTextActivity addText = Robolectric.buildActivity(AddTextActivity.class, request).setup().get();

        addText.findViewById(R.id.inputKet).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input dialog's EditText is found by walking its view tree rather than by id.
        findEditText(dialog.getWindow().getDecorView()).setText("Hello");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Red text (colour 1), second font, bold.
        addText.findViewById(R.id.btn_textColor).performClick();
        Gallery colorGallery = addText.findViewById(R.id.colorGallery);
        // Arguments are view, position 1 and id 1.
        colorGallery.performItemClick(null, 1, 1);
        Gallery fontGallery = addText.findViewById(R.id.fontGallery);
        fontGallery.performItemClick(null, 1, 1);
        // Bold, then Normal again.
        TextView text = addText.findViewById(R.id.textView);
        // Style 1 is bold and 0 normal. Each pass opens the style chooser again and checks the
        // TextView's typeface, so switching both ways is covered.
        for (int style : new int[]{1, 0}) {
            addText.findViewById(R.id.btn_normal_bold_font).performClick();
            ListView styles = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            styles.performItemClick(null, style, style);
            assertEquals(style, text.getTypeface().getStyle());
        }
        addText.findViewById(R.id.imgDone).performClick();

        assertTrue(addText.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(addText).getResultCode());
        Intent result = shadowOf(addText).getResultIntent();
        String path = result.getStringExtra("stickerPath");
        // The PNG lands in the .Sticker directory. It must hold more than 20 strongly red pixels
        // from the text and a transparent corner, since the background is not painted.
        assertTrue(path.startsWith(Methods.getDirectory(".Sticker")) && path.endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(path);
        assertNotNull(png);
        assertTrue(countRed(png) > 20);
        assertEquals(Color.TRANSPARENT, png.getPixel(0, 0));

        // Hands the result back. The editor then adds a second rlMain child, after the photo's, as
        // a StickerImageView.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
        RelativeLayout rlMain = view(R.id.rlMain);
        waitFor(() -> rlMain.getChildCount() == 2);
        assertTrue(rlMain.getChildAt(1) instanceof StickerImageView);
    }

    /**
     * Depth-first search in child order; returns the first EditText met, or null when the tree has
     * none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static int countRed(Bitmap bmp) {
        int n = 0;
        for (int x = 0; x < bmp.getWidth(); x++)
            for (int y = 0; y < bmp.getHeight(); y++) {
                int c = bmp.getPixel(x, y);
                // Counts only near-opaque, strongly red, low-green pixels, so anti-aliased edges
                // and white or yellow pixels are left out. Blue is not checked.
                if (Color.alpha(c) > 200 && Color.red(c) > 200 && Color.green(c) < 120) n++;
            }
        return n;
    }

    @Test
    public void flipMirrorsThePicture() {
        view(R.id.imgFlipPhoto).performClick();
        // A horizontal mirror puts blue at the top-left and red at the top-right.
        assertEquals(RIGHT, shown().getPixel(0, 0));
        assertEquals(LEFT, shown().getPixel(shown().getWidth() - 1, 0));
    }

    @Test
    public void doneSavesPngWithStickerAndOpensShare() throws Exception {
        // Position 3 in the sticker list is the art of R.drawable.ic_sticker_4, as the
        // centre-pixel check below relies on.
        StickerImageView sticker = addSticker(3);
        RelativeLayout rlMain = view(R.id.rlMain);
        view(R.id.imgDone).performClick();
        // Saving is asynchronous; the share screen starts only after it ends.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(ShareImageActivity.saved_image);
        assertEquals(new File(Methods.getDirectory("Image")), saved.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The saved width equals rlMain's, so the whole layout is captured, not the 200-pixel
        // photo alone.
        assertEquals(rlMain.getWidth(), png.getWidth());
        // The photo's left edge, and the sticker (controls hidden) in the middle.
        assertEquals(LEFT, png.getPixel(2, png.getHeight() / 2));
        Bitmap stickerArt = BitmapFactory.decodeResource(editor.getResources(), R.drawable.ic_sticker_4);
        assertEquals(stickerArt.getPixel(stickerArt.getWidth() / 2, stickerArt.getHeight() / 2),
                png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        // Controls hidden for the capture stay hidden afterwards.
        assertEquals(View.INVISIBLE, sticker.getChildAt(2).getVisibility());
    }

    @Test
    public void doneThatCannotSaveStaysWithAMessage() throws Exception {
        File folder = new File(Methods.getDirectory("Image"));
        // A non-empty directory cannot be deleted, so its files go first. A plain file then takes
        // the directory's name, so saving into it fails.
        for (File f : folder.listFiles()) f.delete();
        assertTrue(folder.delete() && folder.createNewFile());
        view(R.id.imgDone).performClick();
        // The progress dialog is captured now, because waiting below needs it to close.
        android.app.Dialog saving = ShadowDialog.getLatestDialog();
        waitFor(() -> !saving.isShowing());
        // One more idle pass so any toast or start posted after the dialog closes has run.
        TestMedia.idle();
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
        assertEquals("Error while saving image.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Removes the plain file so a later test can make the directory again.
        folder.delete();
    }

    // ---- rules the screens rest on ----

    private static int filtered(ColorFilter filter, int color) {
        // A 1x1 bitmap filled by drawPaint gives the filter's output for one colour; with an
        // opaque input the result is opaque too.
        Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setColorFilter(filter);
        new Canvas(bmp).drawPaint(paint);
        return bmp.getPixel(0, 0);
    }

    @Test
    public void colorFiltersAtZeroAreIdentityAndWhiteTemperatureToo() {
        // Distinct channel values make swaps, hue shifts or greying visible.
        int c = Color.rgb(180, 90, 30);
        assertEquals(c, filtered(ColorFilterGenerator.adjustBrightness(0), c));
        assertEquals(c, filtered(ColorFilterGenerator.adjustContrast(0), c));
        assertEquals(c, filtered(ColorFilterGenerator.adjustSaturation(0), c));
        assertEquals(c, filtered(ColorFilterGenerator.adjustExposure(0), c));
        assertEquals(c, filtered(ColorFilterGenerator.adjustHue(0), c));
        // An all-white temperature leaves colours unchanged, matching the white the colour bar
        // reports at its midpoint.
        assertEquals(c, filtered(ColorFilterGenerator.adjustTemperature(255, 255, 255), c));
        int grey = filtered(ColorFilterGenerator.adjustSaturation(-100), c);
        // Saturation -100 leaves a grey, with red and blue within 1.
        assertEquals(Color.red(grey), Color.blue(grey), 1);
        assertNotEquals(c, filtered(ColorFilterGenerator.adjustHue(50), c));
    }

    @Test
    public void colorSeekBarIsWhiteAtFiftyAndReportsEveryPosition() {
        ColorSeekBar bar = new ColorSeekBar(editor);
        // The lambda needs an effectively final holder; it keeps the last reported position and
        // colour.
        final int[] got = new int[2];
        bar.setOnColorChangeListener((position, alpha, color) -> {
            got[0] = position;
            got[1] = color;
        });
        bar.setColorBarPosition(50);
        assertEquals(Color.WHITE, got[1]);
        bar.setColorBarPosition(0);
        // The end position 0 is reported too, and leans blue; 100 leans red.
        assertEquals(0, got[0]);
        assertTrue(Color.blue(got[1]) > Color.red(got[1]));
        bar.setColorBarPosition(100);
        assertTrue(Color.red(got[1]) > Color.blue(got[1]));
    }
}
