/*
 * An Application subclass that stores itself in a static field, so static helpers such as
 * AdManager can get an application context. At startup it prepares preferences, the StrictMode VM
 * policy and both ad SDKs, then creates the app-open ad manager. As its own activity lifecycle
 * callback, it registers a network receiver when each activity resumes and unregisters it when
 * that activity pauses.
 */
package com.velvevex.androidapp.maker.Common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.StrictMode;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AppController extends Application implements Application.ActivityLifecycleCallbacks {

    public static AppController context;
    public static int intAds = 1;
    public AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the try block, so getContext works even if a later startup step throws.
        context = this;
        try {

            PreferenceManager.sharedPreferences();

            // An empty builder enables no checks, so this replaces any earlier VM policy with one
            // that detects nothing.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());


            // registering to get current activity
            registerActivityLifecycleCallbacks(this);

            // initializing audience network
            AudienceNetworkAds.initialize(this);

            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            // This is the last step in the try block. If any earlier step throws, the catch skips
            // it and appOpenManager stays null.
            appOpenManager = new AppOpenManager(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AppController getContext() {
        return context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        System.out.println("AAA..." + activity.getLocalClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Paired with onActivityResumed, so an activity holds its receiver only while it is in the
        // foreground.
        Methods.unregisterNetworkReceiver(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Methods.registerNetworkReceiver(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

}
