/*
 * Static bitmap helpers that always return a new ARGB_8888 bitmap and never modify their input.
 * Both scaling methods work out a target size and hand it to scaleInto, which draws the source
 * with filtering into a fresh bitmap. Masking composes the original and the mask with DST_IN, and
 * getBgCircleBit renders a drawable at its intrinsic size. listAllImages is separate: it scans one
 * folder for image files by extension.
 */
package com.velvevex.androidapp.maker.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Bitmap helpers of the cut-out editor (ImageEditor1Activity, AddBackgroundActivity,
 * EraserActivity, SmootheningActivity).
 */
public class ImageUtils {

    /**
     * The name is compared in lower case, so ".JPG" matches as well.
     */
    private static final String[] IMAGE_EXTENSIONS = {".png", ".jpg", ".jpeg", ".webp"};

    /**
     * dp to pixels with the display density, e.g. 105 dp gives 315 px at density 3.
     */
    public static int dpToPx(Context context, int dp) {
        // Math.round rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5, which becomes 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, so that it fits inside maxWidth x maxHeight with
     * one side touching the bound (up or down). Always a new bitmap; the input is left untouched.
     * Null for a null input or an empty bound.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return null;
        }
        // The smaller ratio makes both sides fit. Example: 400x200 into 100x100 gives ratios 0.25
        // and 0.5, so 0.25 applies and the result is 100x50.
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Rounding cannot push a side past its bound, and a side never drops below 1, which
        // createBitmap requires. Example: 1000x1 into 100x100 would round the height to 0, so it
        // becomes 1.
        int newWidth = Math.max(1, Math.min(maxWidth, Math.round(bitmap.getWidth() * ratio)));
        int newHeight = Math.max(1, Math.min(maxHeight, Math.round(bitmap.getHeight() * ratio)));
        return scaleInto(bitmap, newWidth, newHeight);
    }

    /**
     * Scales the bitmap down, keeping its aspect ratio, so that its longer side is at most
     * maxResolution. A smaller bitmap comes back as a copy of the same size.
     */
    public static Bitmap getResampleImageBitmapValue(Bitmap bitmap, Context context, int maxResolution) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Example: 4000x3000 with maximum 1024 gives ratio 0.256 and a result of 1024x768.
        float ratio = longer > maxResolution ? (float) maxResolution / longer : 1f;
        int newWidth = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return scaleInto(bitmap, newWidth, newHeight);
    }

    /**
     * Renders a drawable (the checkerboard shown behind transparent pixels) into a bitmap for the
     * magnifier's background.
     */
    public static Bitmap getBgCircleBit(Context context, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        // Drawables with no intrinsic size report a value of 0 or less, so a 100 dp square is used
        // instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : dpToPx(context, 100);
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : dpToPx(context, 100);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return result;
    }

    /**
     * A new bitmap with the original's colours and the mask's alpha (the mask is stretched to the
     * original's size when they differ).
     */
    public static Bitmap bitmapmasking1(Bitmap original, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(original, 0, 0, null);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // DST_IN keeps the original's pixels scaled by the mask's alpha. The mask's colours are
        // ignored.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // A null source rectangle takes the whole mask, and the destination rectangle stretches it
        // to the original's size.
        canvas.drawBitmap(mask, null, new Rect(0, 0, original.getWidth(), original.getHeight()), paint);
        return result;
    }

    /**
     * Absolute paths of the image files in the folder, newest first. A missing folder gives an
     * empty list.
     */
    public static ArrayList<String> listAllImages(File directory) {
        ArrayList<String> paths = new ArrayList<>();
        // listFiles gives null when the path is not a readable directory, and that is treated like
        // a missing folder.
        File[] files = directory == null ? null : directory.listFiles();
        if (files == null) {
            return paths;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Ties on modification time are broken by name in descending order, so files with
                // equal times still come out in a fixed order.
                int byDate = Long.compare(f2.lastModified(), f1.lastModified());
                return byDate != 0 ? byDate : f2.getName().compareTo(f1.getName());
            }
        });
        for (File file : files) {
            // isFile keeps subfolders out even when their names end in an image extension.
            if (file.isFile() && isImage(file.getName())) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase();
        for (String extension : IMAGE_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private static Bitmap scaleInto(Bitmap bitmap, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // FILTER_BITMAP_FLAG smooths the pixels when the bitmap is scaled up or down.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
