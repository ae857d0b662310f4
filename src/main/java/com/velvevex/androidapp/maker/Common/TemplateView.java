/*
 * Wraps a UnifiedNativeAdView built in code. init inflates the layout into it, registers the
 * headline, body and call-to-action views with it, and hides it. setNativeAd fills in the texts,
 * hides the optional parts the ad lacks, binds the ad, and only then shows the view. All three
 * constructors call init, so the view works the same from code or from XML.
 */
package com.velvevex.androidapp.maker.Common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.velvevex.androidapp.maker.R;

/**
 * A small native-ad template: headline, body and call-to-action inside a
 * UnifiedNativeAdView. It stays hidden until setNativeAd gives it an ad.
 */
public class TemplateView extends FrameLayout {

    private NativeTemplateStyle styles;
    private UnifiedNativeAdView nativeAdView;
    private TextView primary, body;
    private Button cta;

    public TemplateView(Context context) {
        super(context);
        init();
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        nativeAdView = new UnifiedNativeAdView(getContext());
        // attachToRoot is true, so the inflated views become children of the ad view, where
        // findViewById finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_template_view, nativeAdView, true);
        primary = nativeAdView.findViewById(R.id.primary);
        body = nativeAdView.findViewById(R.id.body);
        cta = nativeAdView.findViewById(R.id.cta);
        // The asset views are registered before setNativeAd binds an ad, so the SDK knows which
        // views show which asset.
        nativeAdView.setHeadlineView(primary);
        nativeAdView.setBodyView(body);
        nativeAdView.setCallToActionView(cta);
        nativeAdView.setVisibility(GONE);
        addView(nativeAdView);
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        primary.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        // Body and call-to-action are optional in a native ad; a null hides the view instead of
        // leaving an empty gap.
        body.setVisibility(nativeAd.getBody() == null ? View.GONE : View.VISIBLE);
        cta.setText(nativeAd.getCallToAction());
        cta.setVisibility(nativeAd.getCallToAction() == null ? View.GONE : View.VISIBLE);
        nativeAdView.setNativeAd(nativeAd);
        // The view is shown only after the ad is bound, so a half-filled template never appears.
        nativeAdView.setVisibility(VISIBLE);
    }
}
