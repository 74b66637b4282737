/*
 * Adapter for a RecyclerView of media items, with a search filter on titles. items holds the full
 * list and filteredItems the visible one; positions, counts and binds all use filteredItems, which
 * the filter replaces. Each bind builds the item's metadata, loads its art and name, shows the
 * delete button when a saved copy exists, and attaches the play, settings and delete listeners. It
 * then derives a row state from the activity's media controller to set the play/pause image and
 * the bar visualizer.
 */
package app.navigation.list;

import android.graphics.Typeface;
import android.media.audiofx.Visualizer;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelio.animalsounds.R;
import com.mellelio.animalsounds.ui.ActivityLandingScreen;
import com.mellelio.animalsounds.visualizer.BarVisualizer;

import lib.audio.core.playback.library.MediaMetadataUtils;
import app.util.PlayerManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.ItemViewHolder> implements Filterable {

    /**
     * The full, unfiltered list; the filter always searches this list, never the current result.
     */
    public List<MediaBrowserCompat.MediaItem> items;
    /**
     * Starts as the same list object as items, so an unfiltered adapter shows every item.
     */
    public List<MediaBrowserCompat.MediaItem> filteredItems;

    public ActivityLandingScreen activity;
    public Typeface typeface;
    public MediaControllerCompat mediaController;
    public PlayerManager playerManager;

    /**
     * With a non-null activity, the service browser's media controller must already exist, or
     * construction throws IllegalStateException. The typeface is loaded here because each
     * ItemViewHolder reads it when it is created.
     */
    public MediaListAdapter(List<MediaBrowserCompat.MediaItem> itemList, ActivityLandingScreen mActivity) {
        items = itemList;
        filteredItems = items;
        activity = mActivity;
        playerManager = PlayerManager.getInstance(activity);

        if (activity != null) {
            typeface = Typeface.createFromAsset( activity.getAssets(), "MetaPro-Norm.otf");

            mediaController = activity.serviceBrowser.mediaController;
            if (mediaController == null) {
                throw new IllegalStateException("MediaController is null!");
            }
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches row views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // position is an index into filteredItems, not items, so after filtering it refers to the
        // visible row.
        MediaBrowserCompat.MediaItem item = filteredItems.get(position);
        String mediaId = item.getDescription().getMediaId();


        // When metadata is null, the name, art, delete button and click listeners are left as the
        // reused view had them.
        MediaMetadataCompat metadata = MediaMetadataUtils.buildMetadata(this.activity, mediaId);

        if (metadata != null) {
            String nameText = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String url = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);

            RequestCreator requestCreator = Picasso.get()
                    .load(url);

            // The placeholder shows while the art loads.
            requestCreator.placeholder(R.drawable.orca);
            requestCreator.into(holder.fmIcon, null);

            holder.nameText.setText(nameText);

            // The same file name is looked up under three directories. For example, name "x.mp3"
            // gives ringtonesPath + "/x.mp3", and the same under alarmsPath and notificationsPath. The
            // delete button shows if any of the three exists.
            String fileName = MediaMetadataUtils.getFileName(mediaId);
            String ringtonePath = activity.ringtonesPath + "/" + fileName;
            String alarmPath = activity.alarmsPath + "/" + fileName;
            String notificationPath = activity.notificationsPath + "/" + fileName;

            File ringtoneFile = new File(ringtonePath);
            File alarmFile = new File(alarmPath);
            File notificationFile = new File(notificationPath);


            if (ringtoneFile.exists() || alarmFile.exists() || notificationFile.exists()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }

            // New listeners are made on every bind, so each one holds this row's item and files
            // rather than those of the view's earlier row.
            holder.playPauseButton.setOnClickListener(new MediaItemClickListener(this, item));
            holder.settingsButton.setOnClickListener(new RingtoneMenuListener(this, holder, ringtoneFile, fileName, notificationFile, alarmFile));
            holder.deleteButton.setOnClickListener(new DeleteClickListener(this, ringtoneFile, alarmFile, notificationFile, fileName, holder));
        }

        // Items without FLAG_PLAYABLE keep STATE_NONE, which leaves the play image and the
        // visualizer untouched.
        int itemState = PlaybackStateCompat.STATE_NONE;
        if ((item.getFlags() & MediaBrowserCompat.MediaItem.FLAG_PLAYABLE) != 0) {
            // An item is current only when the controller has metadata whose media id equals this
            // one, ignoring case; every other playable row counts as stopped.
            boolean isCurrentItem = mediaController != null && mediaController.getMetadata() != null
                    && mediaController.getMetadata().getDescription().getMediaId() != null &&
                    mediaController.getMetadata().getDescription().getMediaId().equalsIgnoreCase(mediaId);
            if (!isCurrentItem) {
                itemState = PlaybackStateCompat.STATE_STOPPED;
            } else {
                PlaybackStateCompat pbState = mediaController.getPlaybackState();
                if (pbState == null) {
                    itemState = PlaybackStateCompat.STATE_NONE;
                } else {
                    // Playing stays playing and error becomes none; buffering and every other
                    // state, such as stopped or paused, show as paused. So a current item that is
                    // buffering gets the play image and no visualizer.
                    switch (pbState.getState()) {
                        case PlaybackStateCompat.STATE_PLAYING:
                            itemState = PlaybackStateCompat.STATE_PLAYING;
                            break;
                        case PlaybackStateCompat.STATE_BUFFERING:
                            itemState = PlaybackStateCompat.STATE_PAUSED;
                            break;
                        case PlaybackStateCompat.STATE_ERROR:
                            itemState = PlaybackStateCompat.STATE_NONE;
                            break;
                        default:
                            itemState = PlaybackStateCompat.STATE_PAUSED;
                    }
                }
            }
        }

        // A stopped row shows as paused, so a row that played before loses its pause image and
        // visualizer.
        switch (itemState) {
            case PlaybackStateCompat.STATE_PLAYING:
                holder.playPauseButton.setImageResource(R.drawable.button_pause);
                holder.visualizer.setVisibility(View.VISIBLE);

                // The session id comes from preferences; 0 means none is stored, and the
                // visualizer is then shown without a player attached.
                int sessionId = playerManager.preferences.getInt("audioSessionId", 0);
                if (sessionId != 0) {
                    holder.visualizer.setPlayer(sessionId);
                }
                break;

            case PlaybackStateCompat.STATE_STOPPED:
            case PlaybackStateCompat.STATE_PAUSED:
                holder.playPauseButton.setImageResource(R.drawable.button_play);
                BarVisualizer barVisualizer = holder.visualizer;
                Visualizer audioVisualizer = barVisualizer.audioVisualizer;
                // The Android Visualizer is released and its bytes cleared before hiding, so a
                // paused or stopped row no longer captures audio.
                if (audioVisualizer != null) {
                    audioVisualizer.release();
                    barVisualizer.bytes = null;
                    barVisualizer.invalidate();
                }
                holder.visualizer.setVisibility(View.GONE);
                break;

            // No change: the row keeps whatever the last bind or onViewRecycled set.
            case PlaybackStateCompat.STATE_NONE:
                break;
        }
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        holder.visualizer.setVisibility(View.GONE);
        holder.playPauseButton.setImageResource(R.drawable.button_play);
        holder.deleteButton.setVisibility(View.GONE);
    }

    /**
     * Inner class, so the constructor can read the adapter's typeface and activity.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView fmIcon, playPauseButton, settingsButton, deleteButton, copyrightsIcon;
        public TextView nameText;
        public BarVisualizer visualizer;

        public ItemViewHolder(View itemView) {
            super(itemView);
            fmIcon = itemView.findViewById(R.id.img_fm_icon);
            playPauseButton = itemView.findViewById(R.id.img_playPause);
            settingsButton = itemView.findViewById(R.id.img_settings);
            deleteButton = itemView.findViewById(R.id.img_delete);
            copyrightsIcon = itemView.findViewById(R.id.img_copyRights);
            nameText = itemView.findViewById(R.id.tv_fmName);

            visualizer = itemView.findViewById(R.id.visualizer);

            nameText.setTypeface(typeface);
            // Selecting the name lets a marquee ellipsize, if the layout sets one, scroll the
            // text.
            nameText.setSelected(true);
            visualizer.setColor(ContextCompat.getColor(activity, R.color.colorAccent));
            visualizer.setDensity(20.0F);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the visible list, so a filter that matches nothing gives zero rows.
        return filteredItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 2;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call; it reads items and writes this adapter's
        // filteredItems.
        return new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                // An empty query restores the full list.
                if (charString.isEmpty()) {
                    // Filter runs performFiltering on a worker thread, so filteredItems is
                    // assigned only in publishResults, on the main thread.
                    filterResults.values = items;
                } else {
                    List<MediaBrowserCompat.MediaItem> filteredList = new ArrayList<>();
                    for (MediaBrowserCompat.MediaItem row : items) {
                        // Case-insensitive substring match on the title: the query "DO" keeps
                        // "Dog" and "Condor" but not "Cat".
                        if (row.getDescription().getTitle().toString().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    filterResults.values = filteredList;
                }

                return filterResults;
            }

            @Override
            public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The result replaces the visible list, then the adapter is notified through
                // notifyDataSetChanged().
                filteredItems = (ArrayList<MediaBrowserCompat.MediaItem>) filterResults.values;
                MediaListAdapter.this.notifyDataSetChanged();
            }
        };
    }
}
