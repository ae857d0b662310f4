/* Stand-in for Google Mobile Ads (play-services-ads 19.x), which no registry here serves: no ad ever loads. */
package com.google.android.gms.ads;

public class AdError {
    /**
     * Discards the code and the message, which the library's AdError keeps for getCode and
     * getMessage.
     */
    public AdError(int code, String message) {
    }
}
