/*
 * Shows a mixed grid of video tiles, date headers and ad slots from one list, where a null entry
 * marks an ad slot and an entry with a null video path marks a date header. getItemViewType reads
 * that encoding, onCreateViewHolder inflates the matching layout and onBindViewHolder fills it,
 * wiring each tile to playback and to a delete, play, details and share menu. Playback goes
 * through playVideo, which first rebuilds the shared static listTemp from this adapter's list.
 * Deleting a video removes its file, then drops it from Methods.listAllVideo, from each folder in
 * Methods.listFolder and from this adapter's list, matching the first two by path.
 */
package com.velvevex.androidapp.maker.Adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.velvevex.androidapp.maker.Activity.ChatRoomActivity;
import com.velvevex.androidapp.maker.Activity.VideoPlayerActivity;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Common.NativeTemplateStyle;
import com.velvevex.androidapp.maker.Common.TemplateView;
import com.velvevex.androidapp.maker.Model.VideoDetails;
import com.velvevex.androidapp.maker.R;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This list is shared by all instances. playVideo refills it with the playable entries of the
     * grid the video was picked from: the player's playlist.
     */
    public static ArrayList<VideoDetails> listTemp = new ArrayList<>();
    /**
     * Held by reference, as the constructor stores it without copying, so a delete here also
     * shrinks the caller's list.
     */
    private ArrayList<VideoDetails> list;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; the four values must stay distinct.
     */
    private int ITEM_DATA = 0;
    private int ITEM_DATE = 1;
    private int ITEM_AD = 2;
    private int ITEM_PRIVATE_AD = 3;
    /**
     * Context for Glide, dialogs, popup menus, started activities and the ad loader.
     */
    private Activity activity;

    public VideoAdapter(Activity activity, ArrayList<VideoDetails> list) {
        this.activity = activity;
        this.list = list;
    }

    /**
     * Picks the layout and holder class from the code getItemViewType returned; onBindViewHolder
     * later casts the holder to the same class, so the two mappings must agree.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == ITEM_DATA) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
            return new ItemHolder(view);
        } else if (viewType == ITEM_DATE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date, parent, false);
            return new DateHolder(view);
        } else if (viewType == ITEM_AD) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advertisement, parent, false);
            return new AdHolder(view);
        } else if (viewType == ITEM_PRIVATE_AD) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_private_ad, parent, false);
            return new PrivateAdHolder(view);
        }
        return null;
    }

    /**
     * Fills a row according to its view type. The entry is captured as final data, so every
     * listener built here acts on the entry bound at this moment, and each rebind of a recycled
     * holder sets its listeners anew.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        // Null for ad rows; only the tile and date branches dereference it.
        final VideoDetails data = list.get(position);

        if (viewType == ITEM_DATA) {
            final ItemHolder itemHolder = (ItemHolder) holder;
            // Glide decodes a thumbnail from the local video file; if that fails the primary color
            // fills the image instead.
            Glide.with(activity).
                    load(data.getVideoPath())
                    .priority(Priority.IMMEDIATE)
                    .apply(new RequestOptions().centerCrop()
                            .error(R.color.colorPrimary))
                    .into(itemHolder.imgThumbnail);

            itemHolder.tvName.setText(data.getVideoName());

            itemHolder.imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu is anchored to the more icon; each handled entry returns true, and
                    // any other id falls through to false.
                    PopupMenu popupMenu = new PopupMenu(activity, itemHolder.imgMore);
                    popupMenu.inflate(R.menu.menu_option);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menuDelete:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setMessage("Are you sure you want to delete?")
                                            .setCancelable(true)
                                            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, final int id) {
                                                    // The path comes from the entry captured at bind
                                                    // time, so the file deleted is the one the user saw
                                                    // even if rows have shifted since.
                                                    File file = new File(data.getVideoPath());
                                                    // If the file is already missing, every list stays
                                                    // as it is and no message is shown. If it cannot be
                                                    // deleted, the lists stay as well and the user is told.
                                                    if (file.exists()) {
                                                        if (!file.delete()) {
                                                            Toast.makeText(activity, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                                                            return;
                                                        }
                                                        Toast.makeText(activity, "File deleted", Toast.LENGTH_SHORT).show();
                                                        // Asks the media scanner to rescan the path so media
                                                        // listings pick up that the file is gone.
                                                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                                        // Matching is by path string, so an entry is found
                                                        // whichever VideoDetails object stands for the file
                                                        // in the global list.
                                                        for (int i = 0; i < Methods.listAllVideo.size(); i++) {
                                                            if (Methods.listAllVideo.get(i).getVideoPath().equals(data.getVideoPath())) {
                                                                Methods.listAllVideo.remove(i);
                                                            }
                                                        }

                                                        // Each folder's own list is searched as well, so the
                                                        // count VideoFolderAdapter shows from
                                                        // getListVideo().size() is lower on its next bind.
                                                        for (int i = 0; i < Methods.listFolder.size(); i++) {
                                                            for (int j = 0; j < Methods.listFolder.get(i).getListVideo().size(); j++) {
                                                                if (Methods.listFolder.get(i).getListVideo().get(j).getVideoPath().equals(data.getVideoPath())) {
                                                                    Methods.listFolder.get(i).getListVideo().remove(j);
                                                                }
                                                            }
                                                        }
                                                        // the bound position can be outdated after earlier removals
                                                        int index = list.indexOf(data);
                                                        // A negative index means the entry is no longer in
                                                        // this list; nothing is removed or notified then.
                                                        if (index >= 0) {
                                                            list.remove(index);
                                                            // Only this row is animated out; later rows keep
                                                            // their earlier bind until they are rebound.
                                                            notifyItemRemoved(index);
                                                        }
                                                    }
                                                }
                                            })
                                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, final int id) {
                                                    dialog.cancel();
                                                }
                                            });

                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    return true;
                                case R.id.menuPlay:
                                    playVideo(data);
                                    return true;
                                case R.id.menuDetails:
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                                    View alertLayout = activity.getLayoutInflater().inflate(R.layout.layout_dialog_video_property, null);
                                    alertDialogBuilder.setView(alertLayout);
                                    alertDialogBuilder.setTitle("Properties");
                                    // The OK button has no action of its own; the dialog closes
                                    // when it is clicked.
                                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });

                                    TextView tvFile = alertLayout.findViewById(R.id.tvFile);
                                    TextView tvLoc = alertLayout.findViewById(R.id.tvLocation);
                                    TextView tvSize = alertLayout.findViewById(R.id.tvSize);
                                    TextView tvDuration = alertLayout.findViewById(R.id.tvDuration);

                                    tvFile.setText(data.getVideoName());
                                    tvLoc.setText(data.getVideoPath());
                                    // Size and duration are shown as the strings the model holds,
                                    // with no formatting here.
                                    tvSize.setText(data.getSize());
                                    tvDuration.setText(data.getDuration());

                                    AlertDialog dialogProperty = alertDialogBuilder.create();
                                    dialogProperty.show();
                                    return true;
                                case R.id.menuShare:
                                    // Shares a file Uri built from the path through the system
                                    // chooser, with the video's name as the subject.
                                    File file = new File(data.getVideoPath());
                                    Uri videoUri = Uri.fromFile(file);
                                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                                    share.setType("video/*");
                                    share.putExtra(Intent.EXTRA_SUBJECT, data.getVideoName());
                                    share.putExtra(Intent.EXTRA_STREAM, videoUri);
                                    activity.startActivity(Intent.createChooser(share, "Share Video"));
                                    return true;
                            }

                            return false;
                        }
                    });

                    popupMenu.show();
                }
            });

            // A tap anywhere on the tile plays the video, the same as the Play menu entry.
            itemHolder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playVideo(data);
                }
            });

        } else if (viewType == ITEM_DATE) {
            ((DateHolder) holder).tvDate.setText(data.getDateTaken());
        } else if (viewType == ITEM_AD) {
            // A new ad request goes out on every bind of an ad row, including when a recycled row
            // scrolls back into view.
            admobNativeSmallAd(((AdHolder) holder).templateView);
        } else if (viewType == ITEM_PRIVATE_AD) {
            ((PrivateAdHolder) holder).btnMakeCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The private ad row's button opens ChatRoomActivity with no extras.
                    Intent in = new Intent(activity, ChatRoomActivity.class);
                    activity.startActivity(in);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a null at position 1 is the private ad; a null elsewhere is a regular ad, and a
        // null path is a date header. Example: [header, null, v1, v2, null] gives date, private
        // ad, data, data, ad.
        if (list.get(position) == null) {
            if (position == 1)
                return ITEM_PRIVATE_AD;
            else
                return ITEM_AD;
        } else if (list.get(position).getVideoPath() == null) {
            return ITEM_DATE;
        } else {
            return ITEM_DATA;
        }
    }

    /**
     * Keeps only real videos in display order, then starts the player with the chosen one.
     * Example: [header, null, v1, v2, header, v3] leaves listTemp as [v1, v2, v3]. The clear comes
     * first because listTemp is static and would otherwise still hold entries from an earlier
     * grid.
     */
    public void playVideo(VideoDetails data) {
        listTemp.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && list.get(i).getVideoPath() != null) {
                listTemp.add(list.get(i));
            }
        }

        // putExtra accepts the entry only because VideoDetails is Serializable or Parcelable; the
        // player reads it under "videoDetails".
        Intent in = new Intent(activity, VideoPlayerActivity.class);
        in.putExtra("videoDetails", data);
        activity.startActivity(in);
    }

    /**
     * Sizes are set once, when the holder is created, so a recycled tile keeps the same dimensions
     * for every video it shows.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        private LinearLayout llMain;
        private ImageView imgThumbnail, imgMore;
        private TextView tvName;

        public ItemHolder(View itemView) {
            super(itemView);

            llMain = itemView.findViewById(R.id.llMain);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            tvName = itemView.findViewById(R.id.tvName);
            imgMore = itemView.findViewById(R.id.imgMore);

            // Two tiles per row: width is half of the screen width less 10dp, and the thumbnail
            // height is width / 1.8. Example: a 1080 px screen where dpToPx(10) gives 30 yields
            // width (1080 - 30) / 2 = 525 and height (int) (525 / 1.8) = 291.
            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;

            int width = (screenWidth - Methods.dpToPx(10)) / 2;

            llMain.getLayoutParams().width = width;
            imgThumbnail.getLayoutParams().height = (int) (width / 1.8);
        }
    }

    public class DateHolder extends RecyclerView.ViewHolder {

        private TextView tvDate;

        public DateHolder(View itemView) {
            super(itemView);

            tvDate = itemView.findViewById(R.id.tvDate);
        }
    }

    /**
     * Holds the template that admobNativeSmallAd fills once an ad arrives.
     */
    public class AdHolder extends RecyclerView.ViewHolder {

        private TemplateView templateView;

        public AdHolder(View itemView) {
            super(itemView);
            templateView = itemView.findViewById(R.id.templateView);
        }
    }

    public class PrivateAdHolder extends RecyclerView.ViewHolder {

        private Button btnMakeCall;

        public PrivateAdHolder(View itemView) {
            super(itemView);

            btnMakeCall = itemView.findViewById(R.id.btnMakeCall);
        }
    }

    /**
     * Builds a loader for one native ad, using the ad unit id from R.string.admobNativeAd, and
     * requests it. On load the captured template gets default styles and the ad; no failure
     * listener is set, so a failed load leaves the slot as inflated.
     */
    public void admobNativeSmallAd(final TemplateView templateView) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getResources().getString(R.string.admobNativeAd));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                templateView.setStyles(styles);
                templateView.setNativeAd(unifiedNativeAd);
            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new PublisherAdRequest.Builder().build());
    }
}
