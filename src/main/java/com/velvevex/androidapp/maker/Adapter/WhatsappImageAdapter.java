/*
 * Shows a grid of image files given as path strings, each tile with a share button and a save or
 * delete toggle. On bind a tile checks whether a copy with the same file name exists in the
 * directory from Methods.getDirectory("Whatsapp Image"), showing a delete icon if so and a save
 * icon if not; a tap then deletes that copy or makes one through copyFile and flips the icon.
 * Tapping the image opens WhatsappImageSlideActivity with the whole path list and the position.
 * Every third save-icon tap, as counted by the shared AppController.intAds, also shows an
 * interstitial.
 */
package com.velvevex.androidapp.maker.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvevex.androidapp.maker.Activity.WhatsappImageSlideActivity;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.AppController;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class WhatsappImageAdapter extends RecyclerView.Adapter<WhatsappImageAdapter.ItemViewHolder> {

    boolean isDeleteVisible;
    /**
     * Can be replaced through setData and can be null, which getItemCount reports as zero rows.
     */
    private ArrayList<String> itemList;
    private Context context;

    public WhatsappImageAdapter(Context context, ArrayList<String> dataList, RecyclerView rv, boolean isDelete) {
        this.context = context;
        this.itemList = dataList;
        this.isDeleteVisible = isDelete;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ItemViewHolder(inflater.inflate(R.layout.item_whatsapp_image, parent, false));
    }

    /**
     * Swaps in the new list by reference and redraws every row; passing null empties the grid.
     */
    public void setData(ArrayList<String> list) {
        itemList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        final String item = itemList.get(position);

        // The loading GIF shows until the file decodes, and the launcher icon replaces it if
        // decoding fails.
        Glide.with(context)
                .load(Uri.fromFile(new File(item))) // Uri of the picture
                .apply(new RequestOptions().centerCrop()
                        .error(R.mipmap.ic_launcher))
                .thumbnail(Glide.with(context).load(R.drawable.ic_loading_gif))
                .into(holder.imgThumbnail);

        // The copy's path joins the directory with the source's file name, so the copy keeps that
        // name, and two sources with the same name map to the same copy.
        final File file = new File(Methods.getDirectory("Whatsapp Image")
                + Methods.getFileNameFromPath(item));
        // The icon reflects the file's state at bind time; the click handler checks it again
        // before acting.
        if (file.exists()) {
            holder.imgSave.setImageResource(R.drawable.ic_delete_svg);
        } else {
            holder.imgSave.setImageResource(R.drawable.ic_save_svg);
        }

        holder.imgThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The slide screen gets the full path list and the bound position as "pos"; any
                // failure to start it is only logged.
                try {
                    Intent intent = new Intent(context, WhatsappImageSlideActivity.class);
                    intent.putExtra("itemList", itemList);
                    intent.putExtra("pos", position);
                    // The new-task flag lets the start succeed when context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shares the original file, not the saved copy, with Methods.shareText as the
                // text.
                Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("image/*");
                waIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri pictureUri = Uri.fromFile(new File(item));
                waIntent.putExtra(Intent.EXTRA_STREAM, pictureUri);
                waIntent.putExtra(Intent.EXTRA_TEXT, Methods.shareText);
                context.startActivity(Intent.createChooser(waIntent, "Share with"));

            }
        });

        holder.imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Save and delete taps both count; taps 3, 6, 9 and so on show the interstitial,
                // and the cast needs context to be an Activity.
                AppController.intAds++;
                if (AppController.intAds % 3 == 0) {
                    AdManager.admobInterstitialAd_Show((Activity) context);
                }

                // An existing copy is deleted; if the delete fails, the file and the icon stay as
                // they were.
                if (file.exists()) {
                    if (!file.delete()) {
                        Toast.makeText(context, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(context, "Image deleted successfully.", Toast.LENGTH_SHORT).show();
                    holder.imgSave.setImageResource(R.drawable.ic_save_svg);
                } else {
                    File srcFile = new File(item);
                    File destFile = new File(Methods.getDirectory("Whatsapp Image")
                            + Methods.getFileNameFromPath(item));
                    // A failed copy is logged, its partial file removed and the user told; the
                    // icon stays on save.
                    try {
                        copyFile(srcFile, destFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        destFile.delete();
                        Toast.makeText(context, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(context, "Image saved successfully.", Toast.LENGTH_SHORT).show();
                    holder.imgSave.setImageResource(R.drawable.ic_delete_svg);
                }
            }
        });
    }

    /**
     * Copies sourceFile into destFile through file channels, creating missing parent directories
     * and an empty target first. transferFrom writes from offset 0 for the source's size, and both
     * channels are closed in finally, input first, even when the transfer throws. Failures to open
     * or transfer reach the caller as IOException.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        FileChannel inputChannel = null;
        FileChannel outChannel = null;

        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }

        if (!destFile.exists()) {
            destFile.createNewFile();
        }

        try {
            inputChannel = new FileInputStream(sourceFile).getChannel();
            outChannel = new FileOutputStream(destFile).getChannel();
            outChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } finally {
            if (inputChannel != null)
                inputChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    @Override
    public int getItemCount() {
        if (itemList != null)
            return itemList.size();
        else
            return 0;
    }

    /**
     * Sizes each tile once, at creation: half of the screen width less 10dp wide and a third of
     * the screen height less 10dp high.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llMain;
        private ImageView imgShare, imgSave, imgThumbnail;

        public ItemViewHolder(View itemView) {
            super(itemView);
            llMain = itemView.findViewById(R.id.llMain);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            imgShare = itemView.findViewById(R.id.imgShare);
            imgSave = itemView.findViewById(R.id.imgSave);

            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = itemView.getResources().getDisplayMetrics().heightPixels;

            // The division is done on ints before widening to double, so the fraction is already
            // dropped. Example: a 1080 x 2160 px screen with dpToPx(10) at 30 gives 525 x 710.
            double width = (screenWidth - Methods.dpToPx(10)) / 2;
            double height = (screenHeight - Methods.dpToPx(10)) / 3;

            llMain.getLayoutParams().width = (int) width;
            llMain.getLayoutParams().height = (int) height;
        }
    }
}
