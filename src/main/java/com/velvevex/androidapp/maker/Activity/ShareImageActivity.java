/*
 * Shows a saved image after editing and shares it to one chosen app. It also offers home
 * navigation, feedback buttons and a rate prompt. onCreate loads the image from the static
 * saved_image path and preselects the first share target by clicking it. Each target click records
 * a package in selectedPackage and re-highlights the four target icons through checkImage; the
 * share row then sends the image with a caption to that package or to a system chooser. Leaving by
 * home or back first shows the rate dialog until the rate flag is stored, and the dialog's Later
 * callback decides how the screen is left.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.BottomSheetExperience;
import com.velvevex.androidapp.maker.Common.Experience;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Common.PreferenceManager;
import com.velvevex.androidapp.maker.R;

import java.io.File;

public class ShareImageActivity extends AppCompatActivity implements View.OnClickListener {

    DialogListener dialogListener;
    private Activity activity;
    /**
     * Package the share row sends to, or the marker "Other" for the chooser; it is empty only
     * until onCreate's performClick sets it.
     */
    private String selectedPackage = "";

    /**
     * Static path of the image to show and share. It must hold a file path before this screen
     * opens, because sharing builds a File from it and new File(null) throws.
     */
    public static String saved_image;
    /**
     * Reused by every navigation and share branch; each branch builds a fresh Intent before
     * starting it.
     */
    private Intent intent;

    private ImageView imgHome, imgPhoto, imgBad, imgGood, imgExcellent, imgWhatsapp, imgInstagram, imgFacebook, imgOther;
    private BottomSheetExperience bottomSheetDialog;
    private LinearLayout llShare;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);
        activity = this;
        AdManager.admobInterstitialAd_Show(this);
        Methods.toolbar(activity, "Share Image");
        imgHome = findViewById(R.id.imgHome);
        imgPhoto = findViewById(R.id.imgPhoto);
        imgBad = findViewById(R.id.imgBad);
        imgGood = findViewById(R.id.imgGood);
        imgExcellent = findViewById(R.id.imgExcellent);
        imgWhatsapp = findViewById(R.id.imgWhatsapp);
        imgInstagram = findViewById(R.id.imgInstagram);
        imgFacebook = findViewById(R.id.imgFacebook);
        imgOther = findViewById(R.id.imgOther);
        llShare = findViewById(R.id.llShare);
        // Glide shows the loading GIF as a thumbnail while the file decodes, and shows the
        // launcher icon if the path cannot be loaded.
        Glide.with(activity).load(saved_image)
                .apply(new RequestOptions().error(R.mipmap.ic_launcher))
                .thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif)).into(imgPhoto);
        imgHome.setOnClickListener(this);
        imgBad.setOnClickListener(this);
        imgGood.setOnClickListener(this);
        imgExcellent.setOnClickListener(this);
        imgWhatsapp.setOnClickListener(this);
        imgInstagram.setOnClickListener(this);
        imgFacebook.setOnClickListener(this);
        imgOther.setOnClickListener(this);
        llShare.setOnClickListener(this);
        // Runs the first target's click branch so a target is selected and highlighted before the
        // user touches anything; without it selectedPackage would still be empty when the share
        // row is pressed.
        imgWhatsapp.performClick();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgHome:
                // Until the stored rate flag is true, the dialog stands between the user and the
                // dashboard. Only its Later button continues there; Rate opens the store and
                // leaves this screen in place.
                if (!PreferenceManager.getIsRateUs()) {
                    rateUsDialog(new DialogListener() {
                        @Override
                        public void onLater() {
                            intent = new Intent(activity, DashboardActivity.class);
                            // NEW_TASK with CLEAR_TASK makes the dashboard the only activity in a
                            // fresh task, so back from it cannot return here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });
                } else {
                    intent = new Intent(activity, DashboardActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.imgBad:
                // Bad and Good open the same bottom sheet and differ only in the Experience value
                // passed in.
                bottomSheetDialog = new BottomSheetExperience(Experience.BAD);
                bottomSheetDialog.show(getSupportFragmentManager(), "bottomSheet");
                break;
            case R.id.imgGood:
                bottomSheetDialog = new BottomSheetExperience(Experience.GOOD);
                bottomSheetDialog.show(getSupportFragmentManager(), "bottomSheet");
                break;
            case R.id.imgExcellent:
                // Excellent goes straight to the store listing for this app's own package; the
                // catch covers devices with no app that handles market links.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "No store app is installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgWhatsapp:
                // Each target branch sets the package first and then the highlight; the share row
                // reads only selectedPackage.
                selectedPackage = "com.whatsapp";
                checkImage(imgWhatsapp, R.drawable.ic_circle_whatsapp);
                break;
            case R.id.imgInstagram:
                selectedPackage = "com.instagram.android";
                checkImage(imgInstagram, R.drawable.ic_circle_instagram);
                break;
            case R.id.imgFacebook:
                selectedPackage = "com.facebook.katana";
                checkImage(imgFacebook, R.drawable.ic_circle_facebook);
                break;
            case R.id.imgOther:
                selectedPackage = "Other";
                checkImage(imgOther, R.drawable.ic_circle_other);
                break;
            case R.id.llShare:
                // Caption sent alongside the image: fixed promotional text, then the app name,
                // then the store link for this package.
                String message = "*मजेदार* *फ़ोटो* *बनाने* *के* *लिए* *एप* *को* *डाउनलोड* *करे...* *#" + getResources().getString(R.string.app_name) + "*\n\n*इस* *एप* *ने* *पूरा* *भारत* *देश* *में* *धूम* *मचाई* *है।*\n\n*अभी* *डाउनलोड* *करे*\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();

                if (selectedPackage.equals("Other")) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(saved_image)));
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(intent, "Share to"));
                } else {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.setPackage(selectedPackage);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(saved_image)));
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "This app is not installed.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Highlights the chosen target: its own circle drawable at full opacity, and the other three
     * on the generic circle at 0.5 alpha. drawable is the one for the chosen view. A view outside
     * the four leaves all four dimmed.
     */
    public void checkImage(ImageView imageView, int drawable) {
        ImageView imgView[] = {imgWhatsapp, imgInstagram, imgFacebook, imgOther};
        for (int i = 0; i < imgView.length; i++) {
            if (imgView[i] == imageView) {
                imgView[i].setBackground(getResources().getDrawable(drawable));
                imgView[i].setAlpha(1f);
            } else {
                imgView[i].setBackground(getResources().getDrawable(R.drawable.ic_circle_share));
                imgView[i].setAlpha(.5f);
            }
        }
    }

    // Rate us Dialog
    public void rateUsDialog(final DialogListener dialogListener) {
        this.dialogListener = dialogListener;
        // Methods.alertDialog hands the built dialog to onDialogCreated, and the views are looked
        // up on that dialog, so the rate layout must contain tvDescription, btnLater and btnRate.
        Methods.alertDialog(activity, R.layout.layout_dialog_rate_us, new Methods.DialogCreated() {
            @Override
            public void onDialogCreated(final AlertDialog dialog) {
                TextView tvDesc = dialog.findViewById(R.id.tvDescription);
                Button btnLater = dialog.findViewById(R.id.btnLater);
                Button btnRate = dialog.findViewById(R.id.btnRate);
                tvDesc.setText("If you enjoy using " + getResources().getString(R.string.app_name) + ", please take a moment to rate it. Thanks for your support!");
                btnLater.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Later dismisses the dialog and hands control to the caller's onLater,
                        // which either opens the dashboard or finishes. The rate flag stays false,
                        // so the prompt appears again on the next exit.
                        dialog.dismiss();
                        dialogListener.onLater();
                    }
                });
                btnRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The flag is stored before the store launch, so it is saved even when the
                        // launch fails and the toast shows.
                        PreferenceManager.editor("isRateUs", true);
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "No store app is installed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Callback for the dialog's Later button, so each caller chooses what leaving means.
     */
    public interface DialogListener {
        void onLater();
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as home, but Later finishes this activity instead of clearing
        // the task for the dashboard.
        if (!PreferenceManager.getIsRateUs()) {
            rateUsDialog(new DialogListener() {
                @Override
                public void onLater() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }
}
