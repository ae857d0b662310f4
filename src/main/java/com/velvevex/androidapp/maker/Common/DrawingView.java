/*
 * Holds two copies of the picture it is given: an unchanging base, and a mutable working bitmap
 * that onDraw shows and the touch handler draws on. At the first touch of a stroke the working
 * bitmap is copied into strokeBase. Every later touch event restores that copy and then draws the
 * whole path again, so anti-aliased edges never pile up. Finished strokes go on undoList: undo
 * rebuilds the picture from the base plus the strokes that remain, while redo draws one stroke on
 * top. Touches, undo and redo all need setImageBitmap to have run first, because it creates
 * bitmapCanvas.
 */
package com.velvevex.androidapp.maker.Common;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.velvevex.androidapp.maker.Activity.EraserActivity;

import java.util.ArrayList;

/**
 * The eraser's canvas: shows its own copy of the cut-out at 1:1 and, while touch-clear is on,
 * erases (MODE 1) or paints the original back from EraserActivity.patternBMPshader (MODE 4) along
 * the finger, with the brush drawn "offset" pixels above it. Every finished stroke can be undone
 * and redone; the picture is rebuilt from the bitmap it was given by replaying the strokes.
 */
public class DrawingView extends View {

    /**
     * Only MODE_ERASE and MODE_RESTORE let touches draw. drawStroke treats every mode other than
     * MODE_ERASE as a restore.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ERASE = 1;
    public static final int MODE_RESTORE = 4;

    /**
     * Progress dialog for long operations; none of them needs one at present, so it stays null.
     */
    public ProgressDialog pd;

    /**
     * baseBitmap is immutable and is only read by rebuild. bitmap is the one drawn on and shown.
     * strokeBase exists only from ACTION_DOWN until the stroke ends.
     */
    private Bitmap baseBitmap, bitmap, strokeBase;
    private Canvas bitmapCanvas;
    private boolean isTouchClear = false;
    private int mode = MODE_NONE;
    private int radius = 20;
    /**
     * Screen pixels between the finger and the brush centre. It is divided by scale before use.
     */
    private int offset = 0;
    /**
     * Starts at 1, and updateOnScale accepts only positive values, so the divisions by scale never
     * divide by zero.
     */
    private float scale = 1f;
    private ShaderView shaderView;
    private UndoRedoListener undoRedoListener;
    private ActionListener actionListener;

    /**
     * Both lists are oldest first. Undo takes from the end of undoList and redo from the end of
     * redoList. A new stroke empties redoList.
     */
    private final ArrayList<Stroke> undoList = new ArrayList<>();
    private final ArrayList<Stroke> redoList = new ArrayList<>();
    private Stroke currentStroke;
    /**
     * View coordinates, which are also bitmap coordinates because the view is measured to the
     * bitmap's size. The brush sits above the finger by offset / scale.
     */
    private float fingerX, fingerY, brushX, brushY;
    private boolean isTouching = false;

    private final Paint copyPaint = new Paint();
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface UndoRedoListener {
        void enableUndo(boolean isEnabled, int undoLength);

        void enableRedo(boolean isEnabled, int redoLength);
    }

    public interface ActionListener {
        void onAction(int action);

        void onActionCompleted(int action);
    }

    /**
     * The width is fixed when the stroke begins, so later radius or zoom changes do not alter a
     * replayed stroke.
     */
    private static class Stroke {
        final Path path = new Path();
        final int mode;
        final float width;

        Stroke(int mode, float width) {
            this.mode = mode;
            this.width = width;
        }
    }

    public DrawingView(Context context) {
        super(context);
        // SRC replaces pixels, alpha included, so copying a snapshot back also wipes what the
        // current stroke made transparent; SRC_OVER would leave those pixels as they were.
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(3f);
        brushPaint.setColor(Color.RED);
    }

    /**
     * Keeps a mutable copy of the bitmap (the caller may recycle its own) and starts a new
     * history.
     */
    public void setImageBitmap(Bitmap source) {
        // The immutable copy is the starting point for every rebuild; the mutable copy is the only
        // one a Canvas can draw into.
        baseBitmap = source.copy(Bitmap.Config.ARGB_8888, false);
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        bitmapCanvas = new Canvas(bitmap);
        undoList.clear();
        redoList.clear();
        // onMeasure takes its size from the bitmap, so a picture of a new size needs a new layout
        // pass.
        requestLayout();
        invalidate();
    }

    public void enableTouchClear(boolean enable) {
        isTouchClear = enable;
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setShaderView(ShaderView shaderView) {
        this.shaderView = shaderView;
    }

    /**
     * The scale of the zoomed parent: radius and offset are divided by it so the brush keeps its
     * size on screen.
     */
    public void updateOnScale(float scale) {
        if (scale > 0) {
            this.scale = scale;
        }
    }

    public void setUndoRedoListener(UndoRedoListener listener) {
        undoRedoListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * A copy of the edited picture, the size of the one set, or null before any was set.
     */
    public Bitmap getFinalBitmap() {
        // The copy lets the caller keep the result while editing goes on.
        if (bitmap == null) {
            return null;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void undoChange() {
        if (undoList.isEmpty()) {
            return;
        }
        // An erase cannot be reversed by drawing over it, so undo moves the stroke to redoList and
        // replays everything from the base.
        redoList.add(undoList.remove(undoList.size() - 1));
        rebuild();
        notifyUndoRedo();
    }

    public void redoChange() {
        if (redoList.isEmpty()) {
            return;
        }
        Stroke stroke = redoList.remove(redoList.size() - 1);
        // Drawing on top gives the same picture as a rebuild, because the stroke that was redone
        // had been the last one drawn.
        drawStroke(bitmapCanvas, stroke);
        undoList.add(stroke);
        invalidate();
        notifyUndoRedo();
    }

    private void rebuild() {
        // Replaying in order matters: with an erase followed by a restore over the same spot, the
        // restore brings back pixels that the erase had cleared.
        bitmapCanvas.drawBitmap(baseBitmap, 0, 0, copyPaint);
        for (Stroke stroke : undoList) {
            drawStroke(bitmapCanvas, stroke);
        }
        invalidate();
    }

    /**
     * Both states are sent after each change; the counts let the listener show how many steps
     * remain.
     */
    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.enableUndo(!undoList.isEmpty(), undoList.size());
            undoRedoListener.enableRedo(!redoList.isEmpty(), redoList.size());
        }
    }

    private void drawStroke(Canvas canvas, Stroke stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(stroke.width);
        // CLEAR makes every pixel under the path fully transparent.
        if (stroke.mode == MODE_ERASE) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            // A restore stroke fills its path with the shader's bitmap, replacing alpha as well.
            // While no shader is set, the stroke is stored but draws nothing.
            BitmapShader shader = EraserActivity.patternBMPshader;
            if (shader == null) {
                return;
            }
            paint.setShader(shader);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        }
        canvas.drawPath(stroke.path, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a picture the view measures like a plain View; with one it is exactly the
        // bitmap's size, and the parent's zoom handles the display.
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (isTouching) {
            // Example: radius 20 at scale 2 gives a 10-pixel circle in the bitmap, which shows as
            // 20 pixels on screen.
            canvas.drawCircle(brushX, brushY, radius / scale, brushPaint);
            if (offset != 0) {
                canvas.drawLine(fingerX, fingerY, brushX, brushY, brushPaint);
                canvas.drawCircle(fingerX, fingerY, 6f / scale, brushPaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to other handlers. After false on ACTION_DOWN this
        // view gets none of the gesture's later events.
        if (!isTouchClear || (mode != MODE_ERASE && mode != MODE_RESTORE) || bitmap == null) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        brushX = fingerX;
        // Example: offset 100 at scale 2 puts the brush 50 view pixels above the finger, which is
        // 100 pixels on the zoomed screen.
        brushY = fingerY - offset / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                // Every redraw during the stroke starts again from this copy.
                strokeBase = bitmap.copy(Bitmap.Config.ARGB_8888, false);
                // Diameter in bitmap pixels: radius 20 at scale 2 gives width 20.
                currentStroke = new Stroke(mode, 2f * radius / scale);
                currentStroke.path.moveTo(brushX, brushY);
                // A dot where the finger lands.
                currentStroke.path.lineTo(brushX + 0.1f, brushY);
                drawCurrentStroke();
                if (actionListener != null) {
                    actionListener.onAction(mode);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // currentStroke is null when this view did not see the ACTION_DOWN, so moves and
                // ups of such a gesture draw nothing.
                if (currentStroke != null) {
                    currentStroke.path.lineTo(brushX, brushY);
                    drawCurrentStroke();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                if (currentStroke != null) {
                    currentStroke.path.lineTo(brushX, brushY);
                    drawCurrentStroke();
                    // Only a finished stroke can be undone, and adding a new one discards anything
                    // that could have been redone.
                    undoList.add(currentStroke);
                    redoList.clear();
                    int strokeMode = currentStroke.mode;
                    currentStroke = null;
                    // The snapshot is needed only while a stroke is in progress, so its memory is
                    // released here.
                    strokeBase.recycle();
                    strokeBase = null;
                    notifyUndoRedo();
                    if (actionListener != null) {
                        actionListener.onActionCompleted(strokeMode);
                    }
                }
                break;
        }
        // The magnifier is refreshed on every event, including the final one, where isTouching is
        // already false.
        updateShaderView(event.getRawX(), event.getRawY());
        invalidate();
        return true;
    }

    /**
     * The stroke so far, drawn over the picture as it was when the stroke began.
     */
    private void drawCurrentStroke() {
        // Restoring the snapshot first means the path is drawn once over clean pixels, not stacked
        // on its earlier drafts.
        bitmapCanvas.drawBitmap(strokeBase, 0, 0, copyPaint);
        drawStroke(bitmapCanvas, currentStroke);
    }

    private void updateShaderView(float rawX, float rawY) {
        if (shaderView == null) {
            return;
        }
        // getRawX/getRawY are screen coordinates; subtracting the magnifier's screen position puts
        // the finger in its frame.
        int[] shaderLocation = new int[2];
        shaderView.getLocationOnScreen(shaderLocation);
        // The finger in the magnifier's frame, so that the magnifier can keep out of its way.
        shaderView.updateShaderView(bitmap, brushX, brushY, radius / scale,
                rawX - shaderLocation[0], rawY - shaderLocation[1], isTouching);
    }
}
