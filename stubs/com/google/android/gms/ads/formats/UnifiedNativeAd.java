/* Stand-in for Google Mobile Ads (play-services-ads 19.x), which no registry here serves: no ad ever loads. */
package com.google.android.gms.ads.formats;

/** A native ad; the stand-in never makes one, so no listener is ever called with it. */
public abstract class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();
}
