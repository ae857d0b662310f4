/*
 * Shows the images of the static ImageAdapter.listTemp in a swipeable pager, opened at the index
 * passed as the "selectedPosition" extra, and acts on whichever image is on screen: properties,
 * share, set as, copy for editing, rename and delete. Each action reads its path from listTemp at
 * the pager's current item, so that list must hold the entries the pager adapter was built from.
 * Rename and delete also edit the static Methods.listImageFolder and ImageActivity.list and notify
 * ImageActivity.imageAdapter, so those must be filled before this screen acts. Back, from the key
 * or the back icon, calls finish from the ad helper's dismissal callback.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.velvevex.androidapp.maker.Adapter.ImageAdapter;
import com.velvevex.androidapp.maker.Adapter.ImagePagerAdapter;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Model.ImageDetails;
import com.velvevex.androidapp.maker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImagePagerActivity extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;
    /**
     * Reused by the share, set-as and edit actions; each builds a fresh Intent into it before
     * starting an activity.
     */
    private Intent intent;

    private ImageView imgBack, imgDetails;
    private ViewPager viewPager;

    private ImagePagerAdapter imagePagerAdapter;

    /**
     * Index into listTemp that the pager opens at; after that, actions use the pager's current
     * item instead.
     */
    private int selectedPosition = 0;

    private LinearLayout llShare, llSetAs, llEdit, llRename, llDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen decorations; it is set
        // only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_image_pager);
        activity = ImagePagerActivity.this;
        // Bundle.getInt gives 0 when the key is absent, so the pager then opens at the first
        // image.
        selectedPosition = getIntent().getExtras().getInt("selectedPosition");

        imgBack = findViewById(R.id.imgBack);
        imgDetails = findViewById(R.id.imgDetails);
        viewPager = findViewById(R.id.viewPager);
        llShare = findViewById(R.id.llShare);
        llSetAs = findViewById(R.id.llSetAs);
        llEdit = findViewById(R.id.llEdit);
        llRename = findViewById(R.id.llRename);
        llDelete = findViewById(R.id.llDelete);

        imagePagerAdapter = new ImagePagerAdapter(activity, ImageAdapter.listTemp);
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.setCurrentItem(selectedPosition);

        imgBack.setOnClickListener(this);
        imgDetails.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llSetAs.setOnClickListener(this);
        llEdit.setOnClickListener(this);
        llRename.setOnClickListener(this);
        llDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Looked up before the switch, for every click, so the path matches the page the user has
        // swiped to rather than the page first opened.
        final String imagePath = ImageAdapter.listTemp.get(viewPager.getCurrentItem());
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.imgDetails:
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                View dialogView = activity.getLayoutInflater().inflate(R.layout.layout_dialog_image_property, null);
                builder.setView(dialogView);
                builder.setTitle("Properties");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                TextView tvFile = dialogView.findViewById(R.id.tvFile);
                TextView tvLocation = dialogView.findViewById(R.id.tvLocation);
                TextView tvSize = dialogView.findViewById(R.id.tvSize);
                tvFile.setText(Methods.getFileNameFromPath(imagePath));
                tvLocation.setText(imagePath);
                // File.length gives 0 for a missing file, so the size shown then is that of zero
                // bytes.
                tvSize.setText(Methods.getFileSizeInFormat(new File(imagePath).length()));
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;

            case R.id.llShare:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A file scheme Uri of the raw path is handed to the receiving app, with the
                // shared text attached as EXTRA_TEXT.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                intent.putExtra(Intent.EXTRA_TEXT, Methods.shareText);
                intent.setType("image/*");
                startActivity(Intent.createChooser(intent, "Share with"));
                break;

            case R.id.llSetAs:
                intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(Uri.fromFile(new File(imagePath)), "image/*");
                intent.putExtra("mimeType", "image/*");
                startActivity(Intent.createChooser(intent, "Set as:"));
                break;

            case R.id.llEdit:
                File source = new File(imagePath);
                // The copy is named by the current time to the second in the .CutOut directory;
                // two copies in the same second get the same name, and copyFile then overwrites
                // the first.
                File destination = new File(Methods.getDirectory(".CutOut") + File.separator + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png");
                // A failed copy is logged and told, and the editor is not launched.
                try {
                    copyFile(source, destination);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Image not copied for editing", Toast.LENGTH_SHORT).show();
                    break;
                }
                intent = new Intent(activity, ImageEditor1Activity.class);
                startActivity(intent);
                break;

            case R.id.llRename:
                renameImage(imagePath);
                break;

            case R.id.llDelete:
                deleteImage(imagePath);
                break;
        }
    }

    /**
     * Creates the destination's parent directories and the file if missing, then copies the source
     * by a channel transfer from offset 0 for the source's full size; FileOutputStream truncates
     * an existing destination, so its old content is replaced. Both channels are closed in the
     * finally block whether or not the transfer throws, and any IOException reaches the caller.
     */
    public void copyFile(File src, File dst) throws IOException {
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();

        if (!dst.exists()) {
            dst.createNewFile();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Opens a dialog prefilled with the file name minus its extension; on confirm, the typed name
     * plus the original extension becomes the new file in the same folder.
     */
    public void renameImage(final String imagePath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.layout_dialog_video_rename, null);
        builder.setView(view);
        builder.setTitle("Rename");

        final EditText etName = view.findViewById(R.id.etName);
        String fileName = Methods.getFileNameFromPath(imagePath);
        // A name whose only dot is at index 0, such as ".hidden", is kept whole; otherwise it is
        // cut at the last dot, so "photo.edit.png" shows "photo.edit".
        if (fileName.indexOf(".") > 0) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        etName.setText(fileName);
        etName.setSelection(etName.getText().length());
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Removes the file name from the path to get its folder, e.g.
                // "/sdcard/Pics/cat.png" gives "/sdcard/Pics/".
                String folderPath = imagePath.replace(Methods.getFileNameFromPath(imagePath), "");
                String extension = Methods.getExtensionFromPath(imagePath);
                String newName = etName.getText().toString() + extension;

                File oldFile = new File(imagePath);
                File newFile = new File(folderPath, newName);
                // An existing file of the new name is not overwritten, and a failed rename leaves
                // every list as it is.
                if (newFile.exists() || !oldFile.renameTo(newFile)) {
                    Toast.makeText(activity, "File not renamed", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The pager's list is updated in place at the current item, so later actions on
                // this page use the new path.
                ImageAdapter.listTemp.set(viewPager.getCurrentItem(), newFile.getAbsolutePath());
                // Both the old and the new path are scanned, so the media store drops the old
                // entry and picks up the new one.
                ImagePagerActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(oldFile)));
                ImagePagerActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                // Every folder's image entries that held the old absolute path are pointed at the
                // new one.
                for (int i = 0; i < Methods.listImageFolder.size(); i++) {
                    ArrayList<ImageDetails> listImage = Methods.listImageFolder.get(i).getListImage();
                    for (int j = 0; j < listImage.size(); j++) {
                        if (listImage.get(j).getImagePath().equals(oldFile.getAbsolutePath()))
                            listImage.get(j).setImagePath(newFile.getAbsolutePath());
                    }
                }

                for (int i = 0; i < ImageActivity.list.size(); i++) {
                    // Entries of ImageActivity.list with a null path are skipped, so equals is
                    // never called on null.
                    if (ImageActivity.list.get(i).getImagePath() != null) {
                        if (ImageActivity.list.get(i).getImagePath().equals(oldFile.getAbsolutePath())) {
                            ImageActivity.list.get(i).setImagePath(newFile.getAbsolutePath());
                        }
                    }
                }
                ImageActivity.imageAdapter.notifyDataSetChanged();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The confirmation cannot be dismissed by tapping outside; only Delete or Cancel closes it.
     */
    public void deleteImage(final String imagePath) {
        new android.app.AlertDialog.Builder(activity).setMessage("Are you sure you want to delete?").setCancelable(false).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                File file = new File(imagePath);
                // Lists and the media store are changed only when the file existed and was
                // actually removed.
                if (file.exists() && file.delete()) {
                    ImagePagerActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    Toast.makeText(activity, "File deleted", Toast.LENGTH_SHORT).show();
                    for (int i = 0; i < Methods.listImageFolder.size(); i++) {
                        ArrayList<ImageDetails> listImage = Methods.listImageFolder.get(i).getListImage();
                        for (int j = 0; j < listImage.size(); j++) {
                            if (listImage.get(j).getImagePath().equals(imagePath)) {
                                Methods.listImageFolder.get(i).getListImage().remove(j);
                            }
                        }
                    }

                    for (int i = 0; i < ImageActivity.list.size(); i++) {
                        if (ImageActivity.list.get(i).getImagePath() != null) {
                            if (ImageActivity.list.get(i).getImagePath().equals(imagePath)) {
                                ImageActivity.list.remove(i);
                                ImageActivity.imageAdapter.notifyItemRemoved(i);
                            }
                        }
                    }
                } else if (file.exists()) {
                    Toast.makeText(activity, "File not deleted", Toast.LENGTH_SHORT).show();
                }
                // Finishes after any answer to Delete, so the pager never stays on a page whose
                // file may be gone.
                ImagePagerActivity.this.finish();
            }
        }).setNegativeButton("Cancel", null).show();
    }

    /**
     * Replaces the default back behaviour with an interstitial ad request; the activity finishes
     * only through the listener below.
     */
    @Override
    public void onBackPressed() {
        AdManager.admobInterstitialAd_Intent(activity, new AdManager.AdDismissedListener() {
            @Override
            public void onAdDismissed() {
                finish();
            }
        });
    }
}
