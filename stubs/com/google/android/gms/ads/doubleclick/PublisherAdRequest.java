/* Stand-in for Google Mobile Ads (play-services-ads 19.x), which no registry here serves: no ad ever loads. */
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
