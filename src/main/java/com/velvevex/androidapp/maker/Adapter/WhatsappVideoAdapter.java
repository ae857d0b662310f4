/*
 * Binds status video paths into the image grid's cells, replacing the parent's bind completely
 * while keeping its holder type and copyFile. For each path it loads a frame as the thumbnail and
 * sets the save icon from whether a copy already exists in the saved directory. It then wires
 * three taps: play, share, and save or delete. Playing fills VideoAdapter.listTemp with details of
 * every path before starting VideoPlayerActivity, so the player sees the whole grid as its
 * playlist.
 */
package com.velvevex.androidapp.maker.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvevex.androidapp.maker.Activity.VideoPlayerActivity;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.AppController;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Model.VideoDetails;
import com.velvevex.androidapp.maker.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The video statuses in the same cell as WhatsappImageAdapter. The thumbnail plays the video,
 * share sends it, and the save toggle copies it into the "Whatsapp Video" directory or deletes
 * that copy again.
 */
public class WhatsappVideoAdapter extends WhatsappImageAdapter {

    /**
     * The same list the parent was given, kept here for this class's own bind.
     */
    private ArrayList<String> itemList;
    private Activity activity;

    public WhatsappVideoAdapter(Activity activity, ArrayList<String> dataList, RecyclerView rv, boolean isDelete) {
        super(activity, dataList, rv, isDelete);
        this.activity = activity;
        this.itemList = dataList;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // super.onBindViewHolder is not called: this bind sets every view in the cell itself.
        final String item = itemList.get(position);
        ImageView imgThumbnail = holder.itemView.findViewById(R.id.imgThumbnail);
        ImageView imgShare = holder.itemView.findViewById(R.id.imgShare);
        final ImageView imgSave = holder.itemView.findViewById(R.id.imgSave);

        // Glide decodes a frame of the local video as the thumbnail.
        Glide.with(activity)
                .load(Uri.fromFile(new File(item)))
                .apply(new RequestOptions().centerCrop()
                        .error(R.mipmap.ic_launcher))
                .thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif))
                .into(imgThumbnail);

        // As for images, the saved copy is found by file name alone.
        final File file = new File(Methods.getDirectory("Whatsapp Video")
                + Methods.getFileNameFromPath(item));
        // The icon reflects the disk at bind time; the save tap checks the file again rather than
        // relying on the icon.
        if (file.exists()) {
            imgSave.setImageResource(R.drawable.ic_delete_svg);
        } else {
            imgSave.setImageResource(R.drawable.ic_save_svg);
        }

        imgThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the full list so the player can step to neighbouring videos.
                playVideo(activity, itemList, item);
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent waIntent = new Intent(Intent.ACTION_SEND);
                waIntent.setType("video/*");
                // The stream is a file Uri of the status file itself, not of a saved copy.
                waIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item)));
                waIntent.putExtra(Intent.EXTRA_TEXT, Methods.shareText);
                activity.startActivity(Intent.createChooser(waIntent, "Share with"));
            }
        });

        imgSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same shared counter as the image grid: every third tap shows an interstitial.
                AppController.intAds++;
                // Example: with the counter at 2, this tap makes it 3 and shows the ad; the next
                // two taps do not.
                if (AppController.intAds % 3 == 0) {
                    AdManager.admobInterstitialAd_Show(activity);
                }

                if (file.exists()) {
                    // If deletion fails, the delete icon stays and the tap ends here.
                    if (!file.delete()) {
                        Toast.makeText(activity, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(activity, "Video deleted successfully.", Toast.LENGTH_SHORT).show();
                    imgSave.setImageResource(R.drawable.ic_save_svg);
                } else {
                    try {
                        // copyFile writes to the saved-copy path checked above.
                        copyFile(new File(item), file);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes any partly written copy, so a failed save does not leave a file
                        // that would make the next bind show the delete icon.
                        file.delete();
                        Toast.makeText(activity, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(activity, "Video saved successfully.", Toast.LENGTH_SHORT).show();
                    imgSave.setImageResource(R.drawable.ic_delete_svg);
                }
            }
        });
    }

    /**
     * Hands the video to VideoPlayerActivity as VideoAdapter does: the playlist (here every path of
     * the grid) goes into VideoAdapter.listTemp and the chosen video into the "videoDetails" extra.
     */
    public static void playVideo(Activity activity, ArrayList<String> list, String path) {
        // Replaced rather than appended to, so next and previous in the player step through this
        // grid only.
        VideoAdapter.listTemp.clear();
        for (int i = 0; i < list.size(); i++) {
            // Each entry reads its file's metadata, so this loop makes one retriever pass per path
            // before the player starts.
            VideoAdapter.listTemp.add(getVideoDetails(list.get(i)));
        }

        Intent in = new Intent(activity, VideoPlayerActivity.class);
        // The chosen video's details are built again rather than looked up in listTemp.
        in.putExtra("videoDetails", getVideoDetails(path));
        activity.startActivity(in);
    }

    /**
     * Builds the player's row for a video file. The duration comes from the file's metadata and
     * stays null when it cannot be read.
     */
    private static VideoDetails getVideoDetails(String path) {
        File file = new File(path);
        String duration = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A path that cannot be opened throws here and jumps to the catch with duration still
            // null.
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis != null) {
                // The metadata value is milliseconds as text, turned into the app's display
                // format.
                duration = Methods.getFileDurationInFormat(Long.parseLong(millis));
            }
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // file.length() is 0 for a missing file. The null third argument and false last argument
        // are the same for every entry built here.
        return new VideoDetails(file.getName(), path, null,
                Methods.getFileSizeInFormat(file.length()), duration, false);
    }
}
