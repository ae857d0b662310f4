/*
 * Drives the photo editor through real activities. openEditor writes a photo, edit opens it from
 * ImagePagerActivity, and next clicks a button and builds whichever activity the click started, so
 * each step starts from the Intent the app itself produced. Results travel back through
 * receiveResult and through Methods' static bitmaps; setUp clears these, together with
 * blurProgress and the .CutOut folder, so no test sees another's state. Work on background threads
 * is awaited by waitFor. The rule tests at the end call ImageUtils and DrawingView directly with
 * small bitmaps.
 */
package com.velvevex.androidapp.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.velvevex.androidapp.maker.Activity.AddBackgroundActivity;
import com.velvevex.androidapp.maker.Activity.BlurEffectActivity;
import com.velvevex.androidapp.maker.Activity.CutOutActivity;
import com.velvevex.androidapp.maker.Activity.EraserActivity;
import com.velvevex.androidapp.maker.Activity.ImageEditor1Activity;
import com.velvevex.androidapp.maker.Activity.ImageEditor2Activity;
import com.velvevex.androidapp.maker.Activity.ImagePagerActivity;
import com.velvevex.androidapp.maker.Activity.SmootheningActivity;
import com.velvevex.androidapp.maker.Adapter.ImageAdapter;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.DrawingView;
import com.velvevex.androidapp.maker.Common.ImageUtils;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Common.MultiTouchListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Photo editor, first screen: the cut-out on a background, reached through the image viewer's
 * Edit, with a photo whose subject is a red block (x 10..99, y 20..139) on transparency.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorCutOutTest {

    /**
     * The subject colour. Pixels inside the block must read back exactly this after cut, flip,
     * save and compose.
     */
    private static final int RED = 0xFFE53935;
    /**
     * The app's cut-out folder, emptied in setUp so that what is listed there comes from the
     * running test.
     */
    private File cutOutDir;

    @Before
    public void setUp() {
        TestMedia.setUp();
        AdManager.admobInterstitialAd_Load(); // as the launcher does at start
        // Methods' bitmaps are static and would carry over between tests. Nulling bmpBackground
        // also lets openEditor wait for it to be set again.
        Methods.bmpBackground = Methods.bmpOverlay = Methods.bmpCutOut = Methods.bmpBlur = Methods.bmpSmooth = null;
        Methods.blurProgress = 0;
        // isBlurEnable is static too, so it is set to a known value before each test.
        ImageEditor1Activity.isBlurEnable = true;
        cutOutDir = new File(Methods.getDirectory(".CutOut"));
        // Only the files are deleted, so the folder itself stays for later writes and counts.
        for (File f : cutOutDir.listFiles()) f.delete();
    }

    // ---- what the user does ----

    @Test
    public void editOpensEditorWithCutOutOnDefaultBackgroundAndMovesIt() throws Exception {
        ImageEditor1Activity editor = openEditor();
        // The centre pixel of the default background the editor starts with.
        assertEquals(0xFFE8EAF6, pixel(editor.imgMain, 0.5f, 0.5f));
        Bitmap cut = bitmapOf(editor.cutout_img);
        // Width 120 is the whole photo: the transparent margins are kept, so block coordinates map
        // one to one.
        assertEquals(120, cut.getWidth());
        // (50, 80) lies inside the block, x 10..99 and y 20..139.
        assertEquals(RED, cut.getPixel(50, 80));

        // Built with the settings under test, this listener is probed directly once; the drag
        // below goes through dispatchTouchEvent instead.
        MultiTouchListener drag = new MultiTouchListener().enableRotation(true).setHandleTransparecy(true).setMinScale(0.1f);
        View v = editor.cutout_img;
        // (2, 2) is outside the block, so with transparency handling on the touch is not consumed.
        assertFalse("a transparent pixel is not taken", drag.onTouch(v, touch(MotionEvent.ACTION_DOWN, 2, 2)));
        assertTrue(v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 80)));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 70, 100));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 70, 100));
        // Down at (50, 80) and move to (70, 100) is 20 px each way, so the translation is 20 on
        // both axes.
        assertEquals(20f, v.getTranslationX(), 0.01f);
        assertEquals(20f, v.getTranslationY(), 0.01f);
        // Pinch and turn: the span goes from (20,0) to (0,40).
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 40, 80));
        v.dispatchTouchEvent(touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 80, 60, 80));
        // The span goes from length 20 at 0 degrees to length 40 at 90 degrees: scale 40 / 20 = 2
        // and rotation +90.
        v.dispatchTouchEvent(touch2(MotionEvent.ACTION_MOVE, 50, 60, 50, 100));
        assertEquals(2f, v.getScaleX(), 0.01f);
        assertEquals(90f, v.getRotation(), 0.5f);
    }

    @Test
    public void flipMirrorsTheCutOut() throws Exception {
        ImageEditor1Activity editor = openEditor();
        // Column 15 is inside the block before the flip.
        assertEquals(RED, bitmapOf(editor.cutout_img).getPixel(15, 80));
        editor.findViewById(R.id.imgFlipPhoto).performClick();
        Bitmap flipped = bitmapOf(editor.cutout_img);
        // A horizontal flip maps x to 119 - x, so column 15 becomes clear and its red moves to 119
        // - 15 = 104.
        assertEquals(0, Color.alpha(flipped.getPixel(15, 80)));
        assertEquals(RED, flipped.getPixel(104, 80));
    }

    @Test
    public void backgroundPickAndDoneReturnsIt() throws Exception {
        ImageEditor1Activity editor = openEditor();
        AddBackgroundActivity bg = next(editor, AddBackgroundActivity.class, R.id.imgBackground);
        RecyclerView row = bg.findViewById(R.id.rvBackground);
        layOut(row);
        // Position 0 is the gallery entry: it starts an ACTION_PICK for a result instead of
        // setting a background.
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = shadowOf(bg).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Position 1 sets a built-in background, whose pixel must match the one decoded next from
        // R.drawable.b1.
        row.findViewHolderForAdapterPosition(1).itemView.performClick();
        final int b1 = BitmapFactory.decodeResource(bg.getResources(), R.drawable.b1).getPixel(0, 0);
        // The background arrives asynchronously, so the test waits for the matching pixel instead
        // of checking at once.
        waitFor(() -> Methods.bmpBackground != null && Methods.bmpBackground.getPixel(0, 0) == b1);
        bg.findViewById(R.id.imgDone).performClick();
        assertTrue(bg.isFinishing());
        // The result is handed back by hand, since Robolectric does not route it between the two
        // activities.
        shadowOf(editor).receiveResult(new Intent(editor, AddBackgroundActivity.class), Activity.RESULT_OK, shadowOf(bg).getResultIntent());
        assertEquals(b1, pixel(editor.imgMain, 0.5f, 0.5f));
    }

    @Test
    public void blurDoneShowsBlurredBackground() throws Exception {
        ImageEditor1Activity editor = openEditor();
        Bitmap twoTone = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        twoTone.eraseColor(Color.BLACK);
        // setPixels with stride 50 starting at x 50 fills the right half white, leaving a
        // black-to-white edge at column 50.
        twoTone.setPixels(filled(50 * 100, Color.WHITE), 0, 50, 50, 0, 50, 100);
        Methods.bmpBackground = twoTone;
        BlurEffectActivity blur = next(editor, BlurEffectActivity.class, R.id.imgBlurEffect);
        ((SeekBar) blur.findViewById(R.id.seekBar)).setProgress(8);
        // Progress 8 is set before Done, so it is the value stored in Methods.blurProgress.
        blur.findViewById(R.id.imgDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(blur).getResultCode());
        assertEquals(8, Methods.blurProgress);
        // The centre pixel sits on that edge. A red channel strictly between 40 and 215 shows
        // black and white were mixed, not copied.
        int edge = Methods.bmpBlur.getPixel(Methods.bmpBlur.getWidth() / 2, Methods.bmpBlur.getHeight() / 2);
        assertTrue(Color.red(edge) > 40 && Color.red(edge) < 215);
        shadowOf(editor).receiveResult(new Intent(editor, BlurEffectActivity.class), Activity.RESULT_OK, null);
        // After the result comes back, the editor's main image must show Methods.bmpBlur.
        assertEquals(Methods.bmpBlur, bitmapOf(editor.imgMain));
    }

    @Test
    public void autoCutEraseDoneSavesPngWithErasedPixelsTransparent() throws Exception {
        ImageEditor1Activity editor = openEditor();
        EraserActivity eraser = openEraser(editor);
        // Kept only for its size: the stroke is aimed at the centre of this bitmap.
        Bitmap shown = eraser.dv.getFinalBitmap();
        eraser.findViewById(R.id.erase_btn).performClick();
        ((SeekBar) eraser.findViewById(R.id.offset_seekbar)).setProgress(150); // brush right under the finger
        // A 5 px stroke across the centre, which the later checks expect to be transparent.
        float x = shown.getWidth() / 2f, y = shown.getHeight() / 2f;
        eraser.dv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        eraser.dv.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 5, y));
        eraser.dv.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 5, y));
        // Undo being enabled shows the stroke was recorded as a change.
        assertTrue(eraser.imgUndo.isEnabled());
        // The first listed cut-out before Done, to compare with the one Done writes.
        String before = ImageUtils.listAllImages(cutOutDir).get(0);
        Thread.sleep(1100); // a new second, so a new file name
        eraser.findViewById(R.id.imgDone).performClick();
        // Saving is asynchronous, so the wait ends when the activity finishes.
        waitFor(eraser::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());

        String saved = ImageUtils.listAllImages(cutOutDir).get(0);
        // A different first entry means Done wrote a new file instead of reusing the earlier name.
        assertFalse(saved.equals(before));
        Bitmap png = BitmapFactory.decodeFile(saved);
        assertEquals(0, Color.alpha(png.getPixel(png.getWidth() / 2, png.getHeight() / 2)));
        // A quarter of the way down is still inside the block and away from the stroke, so that
        // pixel keeps RED.
        assertEquals(RED, png.getPixel(png.getWidth() / 2, png.getHeight() / 4));
        shadowOf(editor).receiveResult(new Intent(editor, EraserActivity.class), Activity.RESULT_OK, null);
        Bitmap cut = bitmapOf(editor.cutout_img);
        // After the result, the editor's cut-out view shows the erased centre too.
        assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2)));
    }

    @Test
    public void smoothFeathersEdgesAndHandsBackToEraser() throws Exception {
        EraserActivity eraser = openEraser(openEditor());
        // The eraser's dv before smoothing, so that its replacement can be detected afterwards.
        DrawingView before = eraser.dv;
        SmootheningActivity smooth = next(eraser, SmootheningActivity.class, R.id.imgSmooth);
        final Bitmap sharp = EraserActivity.bitmap;
        // Waits until SmootheningActivity.bitmap is no longer the sharp eraser bitmap, meaning a
        // smoothed one has been produced.
        waitFor(() -> SmootheningActivity.bitmap != sharp);
        smooth.findViewById(R.id.imgDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(smooth).getResultCode());
        // More partly transparent pixels on the middle row means a wider feathered edge than the
        // sharp input had.
        assertTrue(softPixels(Methods.bmpSmooth) > softPixels(sharp));
        shadowOf(eraser).receiveResult(new Intent(eraser, SmootheningActivity.class), Activity.RESULT_OK, null);
        // Handing the result back must make the eraser swap in a new dv.
        waitFor(() -> eraser.dv != before);
    }

    @Test
    public void manualCutOutPickShowsIt() throws Exception {
        ImageEditor1Activity editor = openEditor();
        Bitmap blue = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // A second cut-out with an older modified time, so it is listed after the one openEditor
        // produced.
        File older = new File(cutOutDir, "20000101_000000.png");
        save(blue, older);
        older.setLastModified(946684800000L);
        CutOutActivity cutOut = next(editor, CutOutActivity.class, R.id.imgCutOut);
        RecyclerView grid = cutOut.findViewById(R.id.rvCutOut);
        layOut(grid);
        // Two items: the cut-out from openEditor at position 0 and the older blue one at position
        // 1.
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cutOut).getResultCode());
        shadowOf(editor).receiveResult(new Intent(editor, CutOutActivity.class), Activity.RESULT_OK, null);
        Bitmap shown = bitmapOf(editor.cutout_img);
        // The picked file, 30 px wide and blue, replaces the cut-out in the editor.
        assertEquals(30, shown.getWidth());
        assertEquals(Color.BLUE, shown.getPixel(5, 5));
    }

    @Test
    public void doneWritesTempPngAndOpensEditor2() throws Exception {
        ImageEditor1Activity editor = openEditor();
        // main_rel is laid out at 320x400 so that Done has a size to render.
        layOut(editor.main_rel);
        editor.findViewById(R.id.imgDone).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ImageEditor2Activity.class.getName(), next.getComponent().getClassName());
        Bitmap temp = BitmapFactory.decodeFile(Methods.getDirectory(".Temp") + "Temp.png");
        // The temp PNG is the composed editor area, so its width equals main_rel's 320 and its
        // centre lands on the red subject.
        assertEquals(editor.main_rel.getWidth(), temp.getWidth());
        assertEquals(RED, temp.getPixel(temp.getWidth() / 2, temp.getHeight() / 2));
    }

    @Test
    public void editOfAnUndecodableFileShowsMessageAndCloses() throws Exception {
        // Three bytes that no image decoder accepts.
        ImageEditor1Activity editor = edit(TestMedia.file("DCIM/Camera/broken.jpg", new byte[]{1, 2, 3}));
        TestMedia.idle();
        assertTrue(editor.isFinishing());
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryBackgroundThatFailsToLoadDismissesProgress() throws Exception {
        AddBackgroundActivity bg = next(openEditor(), AddBackgroundActivity.class, R.id.imgBackground);
        RecyclerView row = bg.findViewById(R.id.rvBackground);
        layOut(row);
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Position 0 started a pick. The result carries a Uri to a file that cannot be decoded.
        Uri broken = Uri.fromFile(TestMedia.file("DCIM/broken.jpg", new byte[]{1, 2, 3}));
        shadowOf(bg).receiveResult(shadowOf(bg).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(broken));
        // The progress dialog is up right after the result, and must close even though the load
        // fails.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eraserShowsTheLoadedImageWhenAutoCutFailsOnFirstLaunch() throws Exception {
        // Static, and cleared so the eraser runs as on its first launch.
        EraserActivity.original_bitmap = null;
        // A drawable resource: Glide loads it, the auto-cut can't decode it.
        EraserActivity eraser = Robolectric.buildActivity(EraserActivity.class, new Intent().putExtra("output",
                "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/drawable/e1_undo_state")).setup().get();
        // 1100 ms of looper time lets delayed start-up work run before the polling begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> eraser.dv != null);
    }

    @Test
    public void eraserDoneThatCannotSaveStaysOpen() throws Exception {
        EraserActivity eraser = openEraser(openEditor());
        // A file where the cut-out folder should be, so the PNG can't be written.
        for (File f : cutOutDir.listFiles()) f.delete();
        // delete then createNewFile swaps the folder for an empty file of the same name. Both must
        // succeed for the test to mean anything.
        assertTrue(cutOutDir.delete() && cutOutDir.createNewFile());
        eraser.findViewById(R.id.imgDone).performClick();
        // Captured right after Done: the saving dialog, whose closing marks the end of the
        // attempt.
        Dialog saving = ShadowDialog.getLatestDialog();
        waitFor(() -> !saving.isShowing());
        TestMedia.idle();
        // A failed save leaves the eraser open, with RESULT_CANCELED and an error toast.
        assertFalse(eraser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(eraser).getResultCode());
        assertEquals("Error while saving image.", ShadowToast.getTextOfLatestToast());
        // Removes the plain file so it is not left where the folder belongs.
        cutOutDir.delete();
    }

    // ---- rules ----

    @Test
    public void resizeBitmapKeepsAspectAndFitsUpOrDown() {
        Bitmap src = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        // 100x50 into 400x400: the scale is min(4, 8) = 4, giving 400x200.
        Bitmap up = ImageUtils.resizeBitmap(src, 400, 400);
        assertEquals(400, up.getWidth());
        assertEquals(200, up.getHeight());
        // 100x50 into 60x10: the scale is min(0.6, 0.2) = 0.2, giving 20x10.
        Bitmap down = ImageUtils.resizeBitmap(src, 60, 10);
        assertEquals(20, down.getWidth());
        assertEquals(10, down.getHeight());
        // Even at the same size a new bitmap comes back, and the source is not recycled.
        assertNotSame(src, ImageUtils.resizeBitmap(src, 100, 50));
        assertFalse(src.isRecycled());
    }

    @Test
    public void bitmapmasking1TakesColoursFromOriginalAndAlphaFromMask() {
        Bitmap original = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        original.eraseColor(RED);
        Bitmap mask = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        // Stride 2 starting at x 2 fills the 2x2 right half with opaque blue, while the left half
        // stays fully transparent.
        mask.setPixels(filled(4, Color.BLUE), 0, 2, 2, 0, 2, 2);
        Bitmap result = ImageUtils.bitmapmasking1(original, mask);
        // (0, 0) takes the mask's zero alpha. (3, 1) takes the mask's full alpha with the
        // original's RED.
        assertEquals(0, Color.alpha(result.getPixel(0, 0)));
        assertEquals(RED, result.getPixel(3, 1));
    }

    @Test
    public void drawingViewErasesRestoresAndUndoesRedoes() {
        DrawingView dv = new DrawingView(RuntimeEnvironment.getApplication());
        Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(RED);
        dv.setImageBitmap(picture);
        picture.recycle(); // as EraserActivity does
        // One-element arrays let the anonymous listener record the last lengths it was given; -1
        // means it was never called.
        final int[] undo = {-1}, redo = {-1};
        dv.setUndoRedoListener(new DrawingView.UndoRedoListener() {
            public void enableUndo(boolean isEnabled, int undoLength) { undo[0] = undoLength; }
            public void enableRedo(boolean isEnabled, int redoLength) { redo[0] = redoLength; }
        });
        dv.enableTouchClear(true);
        // Offset 0 and radius 5 put a 5 px brush right at the touch, so (30, 30) is hit and (5, 5)
        // is not.
        dv.setOffset(0);
        dv.setRadius(5);
        // Mode 1 erases here, as the alpha check below shows.
        dv.setMODE(1);
        stroke(dv, 30, 30);
        assertEquals(0, Color.alpha(dv.getFinalBitmap().getPixel(30, 30)));
        assertEquals(RED, dv.getFinalBitmap().getPixel(5, 5));
        assertEquals(1, undo[0]);
        // Undo restores the pixel and moves the change to the redo stack, so its length is 1.
        dv.undoChange();
        assertEquals(RED, dv.getFinalBitmap().getPixel(30, 30));
        assertEquals(1, redo[0]);
        dv.redoChange();
        assertEquals(0, Color.alpha(dv.getFinalBitmap().getPixel(30, 30)));
        // Restore paints back from the pattern shader.
        Bitmap pattern = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        pattern.eraseColor(Color.GREEN);
        // Restore paints from this static shader, so the pattern is set before switching to mode
        // 4.
        EraserActivity.patternBMPshader = new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        dv.setMODE(4);
        stroke(dv, 30, 30);
        assertEquals(Color.GREEN, dv.getFinalBitmap().getPixel(30, 30));
        // A new stroke empties the redo stack, so its length drops to 0.
        assertEquals(0, redo[0]);
        dv.enableTouchClear(false);
        // With touch clearing off, the view does not take the touch.
        assertFalse(dv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, 30)));
    }

    // ---- helpers ----

    /** The gallery's viewer shows the photo; its Edit copies it into .CutOut and opens the editor. */
    private ImageEditor1Activity openEditor() throws Exception {
        // setPixels at (10, 20), with width and stride 90 and height 120, writes the block
        // described in the class comment.
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.setPixels(filled(90 * 120, RED), 0, 90, 10, 20, 90, 120);
        File file = new File(TestMedia.root(), "DCIM/Camera/subject.png");
        file.getParentFile().mkdirs();
        save(photo, file);
        ImageEditor1Activity editor = edit(file);
        // setUp nulled the background, so a non-null value means this editor has loaded its own.
        waitFor(() -> Methods.bmpBackground != null);
        return editor;
    }

    /** The viewer's Edit on the file. */
    private static ImageEditor1Activity edit(File file) {
        // The viewer pages through the static ImageAdapter.listTemp, so that list is replaced with
        // this one file and position 0 is selected.
        ImageAdapter.listTemp = new ArrayList<>();
        ImageAdapter.listTemp.add(file.getPath());
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class,
                new Intent().putExtra("selectedPosition", 0)).setup().get();
        pager.findViewById(R.id.llEdit).performClick();
        // The Intent the Edit click started is passed unchanged to the editor.
        Intent edit = shadowOf(pager).getNextStartedActivity();
        return Robolectric.buildActivity(ImageEditor1Activity.class, edit).setup().get();
    }

    /** Auto-cut: the editor's button opens the eraser with the cut-out's Uri; wait for its canvas. */
    private EraserActivity openEraser(ImageEditor1Activity editor) throws Exception {
        EraserActivity eraser = next(editor, EraserActivity.class, R.id.imgAutoCut);
        // Advances the clock past delayed work before polling for the eraser's canvas.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> eraser.dv != null);
        return eraser;
    }

    /** Clicks the view and starts the activity it asked for, with the intent it gave. */
    private static <T extends Activity> T next(Activity from, Class<T> cls, int viewId) {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the click started a different activity than expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 50 ms looper time and a 20 ms sleep: 15 s on the looper clock and at
        // least 6 s of wall time for background threads.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition met in the last round passes and one
        // never met fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void layOut(View view) {
        // An exact 320x400 gives RecyclerViews a size so they bind view holders, which
        // findViewHolderForAdapterPosition needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 400);
    }

    private static void stroke(DrawingView dv, float x, float y) {
        dv.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        // Down, then up 1 px to the right: the shortest touch that makes one stroke.
        dv.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 1, y));
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Down time, event time and meta state are 0; only the action and position matter to these
        // tests.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    private static MotionEvent touch2(int action, float x0, float y0, float x1, float y1) {
        // Two pointers: the first keeps the default id 0 and the second gets id 1.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        props[1].id = 1;
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        // Meta and button state are 0, precision is 1, and the device, edge flags, source and
        // flags are 0.
        return MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static Bitmap bitmapOf(ImageView view) {
        // Expects a BitmapDrawable; any other drawable throws ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int pixel(ImageView view, float fx, float fy) {
        Bitmap b = bitmapOf(view);
        // Fractions of the size pick the pixel: 0.5, 0.5 on a 120x160 bitmap reads (60, 80).
        return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
    }

    private static int[] filled(int n, int color) {
        int[] pixels = new int[n];
        java.util.Arrays.fill(pixels, color);
        return pixels;
    }

    /** Pixels that are neither clear nor opaque: the width of the feathered edge. */
    private static int softPixels(Bitmap b) {
        int count = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            // Only the middle row is sampled, which crosses the subject's left and right edges.
            int a = Color.alpha(b.getPixel(x, b.getHeight() / 2));
            if (a > 0 && a < 255) count++;
        }
        return count;
    }

    private static void save(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the alpha channel that the transparent margins depend on.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
