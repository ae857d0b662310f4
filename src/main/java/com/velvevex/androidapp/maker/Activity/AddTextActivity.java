/*
 * Lets the user build a text sticker by choosing the text, an asset font, a one- or two-color
 * fill, a style, size, opacity and shadow, then renders the preview layout to a PNG and returns
 * its path. onCreate fills font and color lists from string-array resources into three galleries
 * and wires buttons, seek bars and a checkbox to shared listener fields. The fields singleColor,
 * multiColor, shadowColor, textSize, shadowOffset, shadowRadius and currentStyle carry choices
 * between listeners, so each redraw uses the latest value of the others. Color changes go through
 * applyGradient, which paints a two-stop shader whose stops are equal in single-color mode.
 * Tapping done shows an interstitial ad, and the dismissal callback names the file, writes it and
 * returns the path as the "stickerPath" result extra.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velvevex.androidapp.maker.Adapter.FontAdapter;
import com.velvevex.androidapp.maker.Adapter.TextColorAdapter;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Model.ColorModel;
import com.velvevex.androidapp.maker.Model.FontModel;
import com.velvevex.androidapp.maker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AddTextActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView inputKet;
    TextView textView;
    ImageView btn_font;
    ImageView btn_textColor;
    ImageView btn_textStyle;
    SeekBar seekBar;
    SeekBar textOpacitySeekBar;
    SeekBar shadwoXYSeekBar;
    SeekBar shadowRadiosSeekBar;
    LinearLayout fontLayout;
    LinearLayout colorLayout;
    LinearLayout textStyleLayout;
    /**
     * textSize mirrors the size bar's progress and also sets the gradient span in applyGradient;
     * shadowOffset and shadowRadius are derived from the two shadow bars and reused by every
     * setShadowLayer call.
     */
    private int textSize = 30, shadowOffset = 0, shadowRadius = 0;
    ImageView btn_normal_bold_font;
    /**
     * Index of the checked item in the font style dialog, kept so reopening the dialog preselects
     * it and a font change keeps it.
     */
    private int currentStyle = 0;
    private Typeface typeface;
    Gallery fontGallery;
    Gallery colorGallery;
    Gallery shadowcolorGallery;
    FontAdapter fontAdapter;
    TextColorAdapter textColorAdapter;
    TextColorAdapter shadowTextColorAdapter;
    CheckBox colorCheckBox;
    ImageView btn_singleColor;
    ImageView btn_multiColor;
    ImageView btn_singleColor_seleted;
    ImageView btn_multiColor_seleted;
    /**
     * Color strings parsed with Color.parseColor: singleColor is the gradient start, multiColor
     * its end, and shadowColor feeds the shadow layer.
     */
    private String singleColor, multiColor, shadowColor;
    /**
     * singleColorMode picks which slot, singleColor or multiColor, the next color tap fills;
     * useSingleColor, driven by the checkbox, decides whether the gradient uses one or both.
     */
    private boolean singleColorMode = true;
    private boolean useSingleColor = true;
    RelativeLayout textviewLayout;
    /**
     * Holds the one open dialog so dismissAlertDialog can close it before another is built.
     */
    private AlertDialog materialDialog;
    private Activity activity;
    private ImageView imgDone;
    /**
     * Assigned in the done handler just before getTextBitmap writes to it, so getTextBitmap needs
     * it set first.
     */
    File stickerFile;

    /**
     * isSelected flags on these models mark the highlighted gallery item; the lists are re-added
     * to their adapters after each change.
     */
    ArrayList<FontModel> font_data = new ArrayList<>();
    ArrayList<ColorModel> color_data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text);

        activity = this;
        Methods.toolbar(this, "Add Text");
        imgDone = findViewById(R.id.imgDone);
        textviewLayout = findViewById(R.id.textviewLayout);
        textView = findViewById(R.id.textView);
        // Tapping the preview opens the same text dialog as the inputKet button.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditTextFonts();
            }
        });
        inputKet = findViewById(R.id.inputKet);
        btn_font = findViewById(R.id.btn_font);
        btn_textColor = findViewById(R.id.btn_textColor);
        btn_textStyle = findViewById(R.id.btn_textStyle);

        fontLayout = findViewById(R.id.fontLayout);
        colorLayout = findViewById(R.id.colorLayout);
        textStyleLayout = findViewById(R.id.textStyleLayout);

        btn_normal_bold_font = findViewById(R.id.btn_normal_bold_font);

        btn_singleColor = findViewById(R.id.btn_singleColor);
        btn_singleColor_seleted = findViewById(R.id.btn_singleColor_seleted);
        btn_multiColor = findViewById(R.id.btn_multiColor);
        btn_multiColor_seleted = findViewById(R.id.btn_multiColor_seleted);

        inputKet.setOnClickListener(mOnClickListener);
        btn_font.setOnClickListener(mOnClickListener);
        btn_textColor.setOnClickListener(mOnClickListener);
        btn_textStyle.setOnClickListener(mOnClickListener);
        btn_normal_bold_font.setOnClickListener(mOnClickListener);
        btn_singleColor.setOnClickListener(mOnClickListener);
        btn_multiColor.setOnClickListener(mOnClickListener);

        font_data.clear();
        // Each FontFamily entry is an asset path, later passed to Typeface.createFromAsset.
        String[] fontArray = getResources().getStringArray(R.array.FontFamily);
        for (int i = 0; i < fontArray.length; i++) {
            font_data.add(new FontModel(fontArray[i], false));
        }

        color_data.clear();
        // Each colorArray entry is a color string that Color.parseColor must accept.
        String[] colorArray = getResources().getStringArray(R.array.colorArray);
        for (int i = 0; i < colorArray.length; i++) {
            color_data.add(new ColorModel(colorArray[i], false));
        }

        fontAdapter = new FontAdapter(activity);
        fontGallery = findViewById(R.id.fontGallery);
        fontGallery.setAdapter(fontAdapter);
        // The first font is marked selected to match the typeface loaded below from item 0.
        if (font_data.size() > 0)
            font_data.get(0).isSelected = true;
        fontAdapter.addAll(font_data);
        fontGallery.setOnItemClickListener(mOnFontItemClickListener);

        textColorAdapter = new TextColorAdapter(activity);
        colorGallery = findViewById(R.id.colorGallery);
        colorGallery.setAdapter(textColorAdapter);
        if (color_data.size() > 0)
            color_data.get(0).isSelected = true;
        textColorAdapter.addAll(color_data);
        colorGallery.setOnItemClickListener(mOnColorItemClickListener);
        // The first two colors seed the two slots, so these reads assume colorArray has at least
        // two entries.
        singleColor = textColorAdapter.getItem(0).color;
        multiColor = textColorAdapter.getItem(1).color;
        // A string parseColor rejects is swallowed, leaving the slot buttons untinted.
        try {
            btn_singleColor.setColorFilter(Color.parseColor(singleColor));
            btn_multiColor.setColorFilter(Color.parseColor(multiColor));
        } catch (Exception ignored) {
        }


        shadowTextColorAdapter = new TextColorAdapter(activity);
        shadowcolorGallery = findViewById(R.id.shadowcolorGallery);
        shadowcolorGallery.setAdapter(shadowTextColorAdapter);
        shadowTextColorAdapter.addAll(color_data);
        shadowcolorGallery.setOnItemClickListener(mOnShadowColorItemClickListener);
        // The default shadow color is the eleventh entry, so colorArray needs at least eleven
        // items.
        shadowColor = shadowTextColorAdapter.getItem(10).color;


        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        textOpacitySeekBar = findViewById(R.id.textOpacitySeekBar);
        textOpacitySeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        shadwoXYSeekBar = findViewById(R.id.shadwoXYSeekBar);
        shadwoXYSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        shadowRadiosSeekBar = findViewById(R.id.shadowRadiosSeekBar);
        shadowRadiosSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        colorCheckBox = findViewById(R.id.colorCheckBox);
        colorCheckBox.setOnClickListener(mOnColorCheckBoxClickListener);
        // Loads the first font and paints the first gradient; useSingleColor is still true here,
        // so both stops are singleColor. A missing asset or bad color is only printed, leaving the
        // view's defaults.
        try {
            typeface = Typeface.createFromAsset(activity.getAssets(), fontAdapter.getItem(0).font);
            textView.setTypeface(typeface);
            if (useSingleColor) {
                applyGradient(singleColor, singleColor);
            } else {
                applyGradient(singleColor, multiColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the done button uses the activity as listener; every other control uses a listener
        // field.
        imgDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.imgDone) {
            AdManager.admobInterstitialAd_Intent(activity, new AdManager.AdDismissedListener() {
                @Override
                public void onAdDismissed() {

                    // The name is the current time in milliseconds, so two saves in the same
                    // millisecond would share one file name.
                    String imageName = System.currentTimeMillis() + ".png";

                    // The name is appended straight to the string getDirectory returns, with no
                    // separator added.
                    stickerFile = new File(Methods.getDirectory(".Sticker") + imageName);

                    Intent intent = new Intent();
                    // getTextBitmap writes the PNG to stickerFile and returns its path, so it must
                    // run after stickerFile is assigned.
                    intent.putExtra("stickerPath", getTextBitmap());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * The three panel buttons call resetLayouts first so only one panel shows; the single and
     * multi buttons change only which slot later taps fill and swap their images, without
     * redrawing the text.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == inputKet) {
                openEditTextFonts();
            } else if (v == btn_font) {
                resetLayouts();
                fontLayout.setVisibility(View.VISIBLE);
            } else if (v == btn_textColor) {
                resetLayouts();
                colorLayout.setVisibility(View.VISIBLE);
                // Opening the color panel shows the single-slot marker without changing
                // singleColorMode.
                btn_singleColor_seleted.setVisibility(View.VISIBLE);
            } else if (v == btn_textStyle) {
                resetLayouts();
                textStyleLayout.setVisibility(View.VISIBLE);
            } else if (v == btn_normal_bold_font) {
                showFontStyleDialog();
            } else if (v == btn_singleColor) {
                btn_singleColor_seleted.setVisibility(View.VISIBLE);
                btn_multiColor_seleted.setVisibility(View.GONE);
                singleColorMode = true;
                btn_singleColor.setImageResource(R.drawable.btn_color1_hover);
                btn_multiColor.setImageResource(R.drawable.btn_color2);
            } else if (v == btn_multiColor) {
                btn_multiColor_seleted.setVisibility(View.VISIBLE);
                btn_singleColor_seleted.setVisibility(View.GONE);
                singleColorMode = false;
                btn_singleColor.setImageResource(R.drawable.btn_color1);
                btn_multiColor.setImageResource(R.drawable.btn_color2_hover);
            }
        }
    };
    /**
     * Checked means a two-color gradient. Either branch reapplies the shader, which replaces the
     * plain color a shadow pick leaves behind.
     */
    View.OnClickListener mOnColorCheckBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isChecked = ((CheckBox) v).isChecked();
            if (isChecked) {
                useSingleColor = false;
                applyGradient(singleColor, multiColor);
            } else {
                useSingleColor = true;
                applyGradient(singleColor, singleColor);
            }
        }
    };
    AdapterView.OnItemClickListener mOnFontItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Clears every flag, marks the tapped font, then re-adds the list so the adapter
            // redraws the highlight.
            for (int x = 0; x < font_data.size(); x++) {
                font_data.get(x).isSelected = false;
            }
            font_data.get(i).isSelected = true;
            fontAdapter.addAll(font_data);

            // The asset is loaded again on every tap; a missing asset throws out of this handler,
            // as nothing catches it.
            typeface = Typeface.createFromAsset(activity.getAssets(), fontAdapter.getItem(i).font);
            // currentStyle's 0 to 3 are Typeface's NORMAL, BOLD, ITALIC and BOLD_ITALIC, so the
            // chosen style stays with the new font.
            textView.setTypeface(typeface, currentStyle);
        }
    };
    AdapterView.OnItemClickListener mOnColorItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Log.i("check", "in textcolor text" + i);
            for (int x = 0; x < color_data.size(); x++) {
                color_data.get(x).isSelected = false;
            }
            color_data.get(i).isSelected = true;
            textColorAdapter.addAll(color_data);

            // The tap fills the slot chosen by singleColorMode. Example: in multi mode with the
            // checkbox unchecked, tapping item 5 sets multiColor to entry 5, but the text still
            // shows singleColor alone; only the multi button's tint changes.
            if (singleColorMode)
                singleColor = textColorAdapter.getItem(i).color;
            else
                multiColor = textColorAdapter.getItem(i).color;

            if (useSingleColor)
                applyGradient(singleColor, singleColor);
            else
                applyGradient(singleColor, multiColor);

            try {
                btn_singleColor.setColorFilter(Color.parseColor(singleColor));
                btn_multiColor.setColorFilter(Color.parseColor(multiColor));
            } catch (Exception ignored) {
            }
        }
    };
    AdapterView.OnItemClickListener mOnShadowColorItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // color_data is the same list the text-color gallery was filled from; each adapter
            // keeps copies, so that gallery's mark stays where it was.
            for (int x = 0; x < color_data.size(); x++) {
                color_data.get(x).isSelected = false;
            }
            color_data.get(i).isSelected = true;
            shadowTextColorAdapter.addAll(color_data);
            shadowColor = shadowTextColorAdapter.getItem(i).color;
            // Removing the shader and setting singleColor as a plain text color means that after a
            // shadow pick the text shows singleColor alone until a color tap or checkbox change
            // reapplies the gradient.
            textView.getPaint().setShader(null);
            // The same offset is used for x and y, so the shadow always falls diagonally.
            textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
            textView.setTextColor(Color.parseColor(singleColor));
            textView.invalidate();
        }
    };

    // Paints the text with a vertical gradient spanning one text-size height
    public void applyGradient(String start, String end) {
        // The gradient runs from y = textSize to y = 2 × textSize in paint coordinates, and CLAMP
        // keeps the start color above and the end color below. With textSize 30 it spans 30 to 60.
        // The span is fixed when the shader is built, so later moves of the size bar keep it until
        // the next color change.
        Shader tShader = new LinearGradient(0.f, 1 * textSize, 0.f, 2 * textSize,
                new int[]{Color.parseColor(start), Color.parseColor(end)},
                new float[]{0.f, 1f}, Shader.TileMode.CLAMP);
        textView.getPaint().setShader(tShader);
        textView.getPaint().setStrokeWidth(5.0f);
        textView.invalidate();
    }

    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // One listener serves all four bars, so the case is picked by the bar's view id.
            switch (seekBar.getId()) {
                case R.id.seekBar:
                    // Progress is used directly as the size in sp, so progress 0 gives zero-size
                    // text.
                    textSize = progress;
                    textView.setTextSize(textSize);
                    break;
                case R.id.textOpacitySeekBar:
                    try {
                        // Progress 50 gives alpha 0.5; the fraction assumes a bar maximum of 100
                        // for full opacity.
                        float transparencyValue = progress / 100.0f;
                        textView.setAlpha(transparencyValue);
                    } catch (Exception ignored) {
                    }
                    break;
                case R.id.shadwoXYSeekBar:
                    // Integer division maps every five steps to one pixel, centered at 50:
                    // progress 0 gives -10, 50 gives 0 and 100 gives 10.
                    shadowOffset = (progress / 5) - 10;
                    textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    textView.invalidate();
                    break;
                case R.id.shadowRadiosSeekBar:
                    // Progress 0 to 4 gives radius 0, which makes setShadowLayer remove the shadow
                    // entirely.
                    shadowRadius = progress / 5;
                    textView.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    textView.invalidate();
                    break;
            }
        }
    };

    /**
     * Dismisses if showing, cancels and clears the field, swallowing errors, so it is safe to call
     * even from the dialog's own click handler.
     */
    private void dismissAlertDialog() {
        try {
            if (materialDialog != null) {
                if (materialDialog.isShowing()) {
                    materialDialog.dismiss();
                }
                materialDialog.cancel();
                materialDialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * On API 11 and later dialogs use the Holo light dialog theme, otherwise a light no-title
     * theme; both dialog builders take this wrapper as context.
     */
    public ContextThemeWrapper GetDialogContext(Activity context) {
        ContextThemeWrapper contextThemeWrapper;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            contextThemeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);
        }
        return contextThemeWrapper;
    }

    /**
     * Builds a non-cancelable prompt pre-filled with the current text, so only Ok or Cancel closes
     * it. Ok replaces the text while the shader and shadow already on the paint stay.
     */
    private void openEditTextFonts() {

        try {
            dismissAlertDialog();
            AlertDialog.Builder alert_builder = new AlertDialog.Builder(GetDialogContext(activity));
            alert_builder.setTitle("Enter Text");
            alert_builder.setCancelable(false);
            final EditText editText = new EditText(activity);
            editText.setHint("Enter Your Text");
            editText.setTextColor(Color.BLACK);
            editText.setText(textView.getText().toString());
            // TYPE_CLASS_TEXT without a multi-line flag keeps the entry to one line.
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            alert_builder.setView(editText);
            alert_builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        String s = editText.getText().toString();

                        try {
                            textView.setText(s);
                        } catch (Exception ignored) {
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            alert_builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            materialDialog = alert_builder.create();
            materialDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Offers the FontStyle array as single choices with currentStyle preselected; the index picked
     * is stored and applied to the current typeface, and the dialog closes after the first pick.
     */
    private void showFontStyleDialog() {
        try {
            dismissAlertDialog();
            AlertDialog.Builder alert_builder = new AlertDialog.Builder(GetDialogContext(activity));
            alert_builder.setTitle("Font Style");
            alert_builder.setSingleChoiceItems(R.array.FontStyle, currentStyle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 3) {
                        currentStyle = 3;
                        textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
                        textView.invalidate();
                    } else if (which == 2) {
                        currentStyle = 2;
                        textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                        textView.invalidate();
                    } else if (which == 1) {
                        currentStyle = 1;
                        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                        textView.invalidate();
                    } else {
                        currentStyle = 0;
                        // Typeface.create asks for the plain variant of the current family, since
                        // the current typeface may itself be a bold or italic one.
                        textView.setTypeface(Typeface.create(textView.getTypeface(), Typeface.NORMAL));
                        textView.invalidate();
                    }
                    dismissAlertDialog();
                }
            });
            materialDialog = alert_builder.create();
            materialDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Lays the preview out at its measured size, takes its drawing cache and writes it as PNG; the
     * quality value has no effect for PNG. IO errors are swallowed and the path is returned even
     * when nothing was written.
     */
    private String getTextBitmap() {
        textviewLayout.setVisibility(View.GONE);
        textviewLayout.setDrawingCacheEnabled(true);
        textviewLayout.layout(0, 0, textviewLayout.getMeasuredWidth(), textviewLayout.getMeasuredHeight());
        Bitmap bitmap = textviewLayout.getDrawingCache(true);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(stickerFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (IOException ignored) {
        }
        return stickerFile.getAbsolutePath();
    }

    /**
     * Asks the media scanner to index the file; when it reports a content URI, that media store
     * row is deleted and ACTION_MEDIA_MOUNTED is broadcast for it. A null URI does nothing, and
     * every failure is swallowed.
     */
    public void refreshdeleteGallery(final File oldFile) {
        try {
            MediaScannerConnection.scanFile(
                    getApplicationContext(),
                    new String[]{oldFile.getAbsolutePath()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            if (uri != null) {
                                try {
                                    getApplicationContext().getContentResolver().delete(uri, null, null);
                                    getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    });
        } catch (Exception ignored) {
        }
    }

    /**
     * Same capture as getTextBitmap, but without hiding the layout or writing a file.
     */
    private Bitmap getTextDrawingBitmap() {
        textviewLayout.setDrawingCacheEnabled(true);
        textviewLayout.layout(0, 0, textviewLayout.getMeasuredWidth(), textviewLayout.getMeasuredHeight());
        return textviewLayout.getDrawingCache(true);
    }

    /**
     * Hides all three option panels so the caller can show exactly one.
     */
    private void resetLayouts() {
        colorLayout.setVisibility(View.GONE);
        fontLayout.setVisibility(View.GONE);
        textStyleLayout.setVisibility(View.GONE);
    }

}
