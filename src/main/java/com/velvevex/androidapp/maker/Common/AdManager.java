/*
 * Keeps one shared interstitial ad in static fields and handles loading, showing and reloading it,
 * and also loads a native ad into a template view. admobInterstitialAd_Load must run first,
 * because Show and Intent read _mInterstitialAd, and a null ad throws an exception that their
 * catch blocks print. Show and Intent show the ad at once if it is loaded. If a load is still
 * running, they call Methods.progressDialogShow and set adLoadingListener, which the ad's
 * onAdLoaded callback then runs to show the ad. Intent also passes the caller's next action
 * through adDismissedListener, and the close or failure callbacks run it.
 */
package com.velvevex.androidapp.maker.Common;

import android.app.Activity;
import android.content.res.Resources;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.velvevex.androidapp.maker.R;

public class AdManager {

    /**
     * Null until admobInterstitialAd_Load runs, and replaced by a new ad object on each later Load
     * call.
     */
    public static PublisherInterstitialAd _mInterstitialAd;
    /**
     * Holds the caller's next action for Intent; each path clears it before calling it.
     */
    public static AdDismissedListener adDismissedListener;
    /**
     * Non-null only while a Show or Intent call waits for a load already in progress.
     * onAdFailedToLoad treats a non-null value as the sign that a caller is waiting.
     */
    public static AdLoadingListener adLoadingListener;

    public interface AdDismissedListener {
        void onAdDismissed();
    }

    public interface AdLoadingListener {
        void onAdLoaded();
    }

    public static void admobInterstitialAd_Load() {
        try {
            // Uses the application context from AppController, so the ad does not depend on an
            // activity. getContext returns null if AppController.onCreate has not run.
            _mInterstitialAd = new PublisherInterstitialAd(AppController.getContext());
            // If the string resource is missing, getString throws NotFoundException, which the
            // catch below prints. The ad object is then already assigned but has no unit id and no
            // listener.
            _mInterstitialAd.setAdUnitId(AppController.getContext().getResources().getString(R.string.admobInterstitialAd));
            _mInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
            _mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    // A reload started by onAdClosed or by Show usually finds no waiting listener,
                    // so the ad just stays loaded for the next call.
                    if (adLoadingListener != null) {
                        adLoadingListener.onAdLoaded();
                    }
                }

                @Override
                public void onAdClosed() {
                    try {
                        // Reloads right after the ad closes so the next Show finds a loaded ad.
                        // The dismissed listener runs after the reload request is made.
                        // The dismissed listener is one-shot: it is cleared before it runs, so a later
                        // close does not repeat the caller's action.
                        _mInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
                        if (adDismissedListener != null) {
                            AdDismissedListener listener = adDismissedListener;
                            adDismissedListener = null;
                            listener.onAdDismissed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError e) {
                    // A Show or Intent call waiting for this load stops waiting, and an Intent
                    // caller's action goes on without an ad.
                    if (adLoadingListener != null) {
                        // Clearing the field ends the wait, so a later successful load does not
                        // pop the ad up unexpectedly.
                        adLoadingListener = null;
                        Methods.progressDialogDismiss();
                        if (adDismissedListener != null) {
                            AdDismissedListener listener = adDismissedListener;
                            adDismissedListener = null;
                            listener.onAdDismissed();
                        }
                    }
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdLeftApplication() {

                }
            });
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        }

    }

    public static void admobInterstitialAd_Show(final Activity activity) {
        try {
            // When the ad is neither loaded nor loading, control falls to the last branch.
            if (_mInterstitialAd.isLoaded()) {
                _mInterstitialAd.show();
            } else if (_mInterstitialAd.isLoading()) {
                Methods.progressDialogShow(activity);
                // A second call during the same load replaces this listener, so the ad is shown
                // once, not twice.
                adLoadingListener = new AdLoadingListener() {
                    @Override
                    public void onAdLoaded() {
                        adLoadingListener = null;
                        Methods.progressDialogDismiss();
                        _mInterstitialAd.show();
                    }
                };
            } else {
                // This branch shows no dialog and no ad; it only starts a load, so the ad can
                // appear on a later call.
                _mInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the static field of the same name. The field is written through the
     * AdManager prefix, while the final else branch calls the parameter directly.
     */
    public static void admobInterstitialAd_Intent(final Activity activity, AdDismissedListener adDismissedListener) {
        try {
            // This writes the static field. The last caller's listener replaces any earlier one
            // and runs once, when the ad closes or fails to load, or at once if there is no ad.
            AdManager.adDismissedListener = adDismissedListener;// add listener here

            if (_mInterstitialAd.isLoaded()) {
                _mInterstitialAd.show();
            } else if (_mInterstitialAd.isLoading()) {
                Methods.progressDialogShow(activity);
                adLoadingListener = new AdLoadingListener() {
                    @Override
                    public void onAdLoaded() {
                        adLoadingListener = null;
                        Methods.progressDialogDismiss();
                        _mInterstitialAd.show();
                    }
                };
            } else {
                _mInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
                // The action runs now, so the field is cleared first; otherwise a later close of
                // another ad would run it again. A null argument makes the next call throw, and
                // the inner catch prints that.
                AdManager.adDismissedListener = null;
                try {
                    adDismissedListener.onAdDismissed(); // if ad not showed continue to perform actions here
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void admobNativeSmallAd(Activity activity) {
        try {
            // Each call builds a new loader with the native ad unit id from resources.
            AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getResources().getString(R.string.admobNativeAd));
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                    // Requires the activity's current layout to contain a TemplateView with id
                    // templateView.
                    TemplateView template = activity.findViewById(R.id.templateView);
                    template.setStyles(styles);
                    template.setNativeAd(unifiedNativeAd);
                }
            });
            AdLoader adLoader = builder.build();
            adLoader.loadAd(new PublisherAdRequest.Builder().build());
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        }
    }

}
