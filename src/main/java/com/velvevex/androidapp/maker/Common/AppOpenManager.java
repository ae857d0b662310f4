/*
 * Keeps at most one loaded app-open ad and shows it when the whole process returns to the
 * foreground. The constructor registers for activity callbacks and for the process lifecycle. The
 * activity callbacks track which activity is on screen, and the process ON_START calls
 * showAdIfAvailable, which either shows the held ad over that activity or requests one. Dismissing
 * an ad clears it and requests the next at once, so an ad can be ready for the following return.
 */
package com.velvevex.androidapp.maker.Common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.velvevex.androidapp.maker.R;

/**
 * App-open ads: each time the app comes to the foreground (ProcessLifecycleOwner ON_START, routed
 * by AppOpenManager_LifecycleAdapter to onStart) a loaded ad is shown over the current activity,
 * or else one is requested for the next time. A dismissed ad is replaced by a new request.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private final Application myApplication;
    /**
     * Non-null means a loaded ad is waiting to be shown.
     */
    private AppOpenAd appOpenAd = null;
    /**
     * The activity most recently started or resumed; null before any activity starts and after the
     * tracked one is destroyed.
     */
    private Activity currentActivity;
    /**
     * Static, so every instance shares it; true only between the ad appearing and its dismissal.
     */
    private static boolean isShowingAd = false;

    public AppOpenManager(Application myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        // ProcessLifecycleOwner sends ON_START when the app as a whole comes to the foreground,
        // not for each activity, so moving between the app's own screens does not trigger an ad.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    /** Requests an app-open ad unless one is already loaded. */
    public void fetchAd() {
        if (isAdAvailable()) {
            // Keeps a loaded but unshown ad instead of replacing it.
            return;
        }
        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                appOpenAd = ad;
            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
            }
        };
        AppOpenAd.load(myApplication, myApplication.getString(R.string.admobAppOpenAd),
                new AdRequest.Builder().build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {
        // All three must hold: no ad already on screen, an ad loaded, and an activity to show it
        // over.
        if (!isShowingAd && isAdAvailable() && currentActivity != null) {
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    appOpenAd = null;
                    isShowingAd = false;
                    fetchAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    isShowingAd = true;
                }
            };
            appOpenAd.show(currentActivity, fullScreenContentCallback);
        } else {
            // Also reached while an ad is showing; fetchAd then returns at once because the shown
            // ad is still held.
            fetchAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the tracked one, so destroying a background
        // activity keeps the visible one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
