/*
 * Keeps one Retrofit instance in a static field and compares its base URL with Methods.baseUrl on
 * every call; a mismatch builds a new instance. Instances are built with an executor that posts
 * each callback to the main looper.
 */
package com.velvevex.androidapp.maker.Common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;

/**
 * Hands out a Retrofit for the current Methods.baseUrl. Callers swap Methods.baseUrl and call
 * getClient() again, so the client is rebuilt whenever the base URL has changed.
 */
public class RetrofitClient {

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        // The test is a string comparison of the two base URLs, so any difference at all causes a
        // rebuild.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(Methods.baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(Methods.baseUrl)
                    // Callbacks touch views, so they are delivered on the main thread.
                    .callbackExecutor(new Executor() {
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            // Posting makes onResponse and onFailure run after the current
                            // main-thread work, never inline on the network thread.
                            handler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
