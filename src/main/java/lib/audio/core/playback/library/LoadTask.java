/*
 * Builds MediaMetadataCompat entries on a background thread. Then, on the main thread, it appends
 * them to MediaMetadataUtils' static cache and item list and tells the callback.
 * MediaMetadataUtils.prepare must run first, since onPostExecute writes into those collections.
 */
package lib.audio.core.playback.library;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the catalog from the sounds in assets/ringtones off the main thread and reports to the
 * callback on the main thread. A sound's title is its file name up to the first dot, and its
 * image is the drawable of that name.
 */
public class LoadTask extends AsyncTask<Void, Void, List<MediaMetadataCompat>> {

    public final Context context;
    public final MediaMetadataUtils.Callback callback;

    public LoadTask(Context mContext, MediaMetadataUtils.Callback mCallback) {
        context = mContext;
        callback = mCallback;
    }

    @Override
    public List<MediaMetadataCompat> doInBackground(Void... params) {
        List<MediaMetadataCompat> loaded = new ArrayList<>();
        try {
            for (String fileName : context.getAssets().list("ringtones")) {
                // For "cat.mp3" the title is "cat", and for "a.b.ogg" it is "a".
                String title = fileName.split("\\.")[0];
                // The whole file name is the media id, so MediaPlayback can open the same asset
                // again under ringtones/.
                loaded.add(new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, fileName)
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
                                "android.resource://" + context.getPackageName() + "/drawable/" + title)
                        .build());
            }
        } catch (IOException e) {
            // On a listing failure the entries built so far are still returned, and an empty list
            // makes the callback report false.
            Log.e("LoadTask", "Failed to list the bundled sounds", e);
        }
        return loaded;
    }

    @Override
    public void onPostExecute(List<MediaMetadataCompat> loaded) {
        for (MediaMetadataCompat metadata : loaded) {
            // This runs on the main thread, so the shared collections are only written there;
            // every item is marked playable, none browsable.
            MediaMetadataUtils.cache.put(metadata.getDescription().getMediaId(), metadata);
            MediaMetadataUtils.mediaItems.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        callback.onLoaded(!loaded.isEmpty());
    }
}
