/*
 * Shows one Pixabay image and lets the user apply it. The URL from the launching intent is loaded
 * with Glide, and the apply button stays hidden until the image is ready. Tapping apply shows an
 * interstitial ad through AdManager. Only after the ad is dismissed does the screen return the
 * same URL under "imageUrl" with RESULT_OK and finish.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.R;

public class PixaBayImageViewerActivity extends AppCompatActivity {

    private Activity activity;
    private ImageView imgBackground;
    private Button btnApply;
    private Intent intent;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pixa_bay_image_viewer);

        activity = this;
        imageUrl = getIntent().getStringExtra("imageUrl");
        // The toolbar title is an HTML link; LinkMovementMethod on the title view lets link spans
        // in its text respond to taps.
        Methods.toolbar(activity,"<a href='https://pixabay.com/'>Powered by Pixabay</a>");
        TextView textView = findViewById(R.id.tvTitleToolbar);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        imgBackground = findViewById(R.id.imgBackground);
        btnApply = findViewById(R.id.btnApply);

        // Shown only once the image has loaded
        btnApply.setVisibility(View.GONE);

        // If loading fails, the launcher icon is shown instead and the apply button stays hidden.
        Glide.with(activity)
            .load(imageUrl)
                .apply(new RequestOptions()
                    .centerCrop()
                    .error(R.mipmap.ic_launcher))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide go on and show the error drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Apply is revealed only after a successful load, so an image that never
                        // loaded cannot be applied. Returning false lets Glide still set the
                        // drawable into the view.
                        btnApply.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(imgBackground);

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set inside the dismissal callback, so the screen stays open until
                // the ad is closed.
                AdManager.admobInterstitialAd_Intent(activity, new AdManager.AdDismissedListener() {
                    @Override
                    public void onAdDismissed() {

                        intent = new Intent(activity, PixaBayActivity.class);
                        intent.putExtra("imageUrl", imageUrl);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    }
                });
            }
        });
    }
}
