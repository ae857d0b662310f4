/*
 * A bottom sheet where the user picks one of three ratings by tapping icons. The chosen icon is
 * tinted in the primary color and the other two in black, and tapping Excellent also opens this
 * app's store page. The starting rating given to the constructor travels in the arguments bundle,
 * so it survives re-creation of the sheet. onCreateView reads it back and preselects the icon with
 * performClick. The Submit button just dismisses the sheet.
 */
package com.velvevex.androidapp.maker.Common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.velvevex.androidapp.maker.R;

public class BottomSheetExperience extends BottomSheetDialogFragment {

    /**
     * Null when the no-argument constructor was used. In that case no icon is preselected and all
     * three keep their layout tint.
     */
    private Experience experience;
    /**
     * Captured in onCreateView and used for colors and the package name, so it is only valid while
     * the sheet is attached.
     */
    private Activity activity;
    private ImageView imgBad, imgGood, imgExcellent;
    private Button btnSubmit;

    /** For the framework, which re-creates the sheet after a turn with the arguments below. */
    public BottomSheetExperience() {
    }

    public BottomSheetExperience(Experience experience) {
        Bundle arguments = new Bundle();
        // The key must match the getSerializable call in onCreateView. putSerializable requires
        // Experience to be Serializable.
        arguments.putSerializable("experience", experience);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.layout_experience, container, false);

        activity = getActivity();
        if (getArguments() != null) {
            experience = (Experience) getArguments().getSerializable("experience");
        }

        btnSubmit = view.findViewById(R.id.btnSubmit);
        imgBad = view.findViewById(R.id.imgBad);
        imgGood = view.findViewById(R.id.imgGood);
        imgExcellent = view.findViewById(R.id.imgExcellent);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        imgBad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SRC_IN replaces the icon's colors with a solid color and keeps its alpha. Each
                // of the three handlers sets all three icons, so exactly one is primary at a time.
                // For example, tapping Good after Bad turns Bad back to black and Good to primary.
                imgBad.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
                imgGood.setColorFilter(ContextCompat.getColor(activity, R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);
                imgExcellent.setColorFilter(ContextCompat.getColor(activity, R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        });
        imgGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgBad.setColorFilter(ContextCompat.getColor(activity, R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);
                imgGood.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
                imgExcellent.setColorFilter(ContextCompat.getColor(activity, R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);
            }
        });
        imgExcellent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imgBad.setColorFilter(ContextCompat.getColor(activity, R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);
                imgGood.setColorFilter(ContextCompat.getColor(activity, R.color.black), android.graphics.PorterDuff.Mode.SRC_IN);
                imgExcellent.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);

                // Only a tap opens the store: the preselection below runs before the sheet is
                // resumed.
                if (!isResumed()) {
                    return;
                }
                // The market URI uses this app's package name. If nothing can handle it,
                // startActivity throws ActivityNotFoundException, and the catch shows a toast
                // instead.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "No store app is installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // performClick runs the same handler as a tap, which opens the store only once the sheet
        // is resumed, so preselecting EXCELLENT only tints its icon.
        if (experience == Experience.BAD) {
            imgBad.performClick();
        } else if (experience == Experience.GOOD) {
            imgGood.performClick();
        } else if (experience == Experience.EXCELLENT) {
            imgExcellent.performClick();
        }


        // The icon tints set by performClick above are already applied to the view before it is
        // returned.
        return view;
    }
}
