package app.navigation.list;

import android.support.v4.media.MediaBrowserCompat;
import android.view.View;

import app.util.AdsHelper;

/**
 * Clicking the current item (media ids compared ignoring case) only pauses or plays it. Any other
 * item becomes current and starts playback, after an ad when ads may be shown and none has been
 * shown yet.
 */
public class MediaItemClickListener implements View.OnClickListener {

    public final MediaListAdapter adapter;
    public final MediaBrowserCompat.MediaItem item;

    @Override
    public void onClick(View v) {
        String mediaId = item.getDescription().getMediaId();
        if (mediaId.equalsIgnoreCase(adapter.activity.currentMediaId)) {
            if (adapter.activity.isPlaying) {
                adapter.activity.serviceBrowser.getTransportControls().pause();
            } else {
                adapter.activity.serviceBrowser.getTransportControls().play();
            }
        } else {
            adapter.activity.currentMediaId = mediaId;
            if (AdsHelper.shouldShowAd(adapter.activity) && !AdsHelper.adDisplayed) {
                if(adapter.activity.progressDialog != null) {
                    adapter.activity.progressText.setText("Loading Ads...");
                    adapter.activity.progressDialog.show();
                }
                // The ad runnable is posted 50 ms later, after the loading dialog has been shown.
                adapter.activity.handler.postDelayed(adapter.activity.adLoader, 50);
            } else {
                adapter.activity.playSelected();
            }
        }
    }

    public MediaItemClickListener(MediaListAdapter mAdapter, MediaBrowserCompat.MediaItem mItem) {
        adapter = mAdapter;
        item = mItem;
    }
}
