/* Stand-in for Google Mobile Ads (play-services-ads 19.x), which no registry here serves: no ad ever loads. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The only answer the stand-in gives: no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No ad config (ad stand-in)");
    }
}
