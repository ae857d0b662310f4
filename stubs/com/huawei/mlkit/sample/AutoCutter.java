/*
 * Stand-in for the auto-cut module built on Huawei ML Kit's body segmentation, which can't be had here.
 * It finds no subject: build() decodes the image behind the Uri, scaled to fit the given size, and hands
 * the whole picture to onSuccess as the foreground; an image that can't be read goes to onFailure.
 * Both answers arrive on the main thread.
 */
package com.huawei.mlkit.sample;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class AutoCutter {

    public static class Builder {
        private final Context context;
        private Uri uri;
        private int analyzerType;
        private int width = 1024;
        private int height = 1024;
        private ImageProcessListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setAnalyzerType(int analyzerType) {
            this.analyzerType = analyzerType;
            return this;
        }

        public Builder setImageSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setImageProccessListener(ImageProcessListener listener) {
            this.listener = listener;
            return this;
        }

        public AutoCutter build() {
            Bitmap result = null;
            Exception error = null;
            try {
                result = decode();
                if (result == null) {
                    error = new IOException("Unreadable image: " + uri);
                }
            } catch (Exception e) {
                error = e;
            }
            final Bitmap bitmap = result;
            final Exception failure = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    if (failure != null) {
                        listener.onFailure(failure);
                    } else {
                        listener.onSuccess(bitmap);
                    }
                }
            });
            return new AutoCutter();
        }

        private Bitmap decode() throws IOException {
            Bitmap bitmap;
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            if (bitmap == null) {
                return null;
            }
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
            Bitmap foreground = scaled.copy(Bitmap.Config.ARGB_8888, true);
            foreground.setHasAlpha(true);
            return foreground;
        }
    }
}
