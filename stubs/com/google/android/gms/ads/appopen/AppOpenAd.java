/* Stand-in for Google Mobile Ads (play-services-ads 19.x), which no registry here serves: no ad ever loads. */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    public abstract static class AppOpenAdLoadCallback {
        public void onAppOpenAdLoaded(AppOpenAd appOpenAd) {
        }

        public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
        }
    }

    /** Every request fails: the callback hears onAppOpenAdFailedToLoad on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            final AppOpenAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAppOpenAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public abstract void show(Activity activity, FullScreenContentCallback fullScreenContentCallback);
}
