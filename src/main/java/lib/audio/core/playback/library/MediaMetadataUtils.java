/*
 * Static store shared by the loader and the player: cache maps each id to its metadata in load
 * order, and mediaItems lists the same sounds for the browser.
 */
package lib.audio.core.playback.library;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalog of bundled sounds, filled by LoadTask. A media id is the sound's file name under
 * assets/ringtones.
 */
public class MediaMetadataUtils {

    public static Map<String, MediaMetadataCompat> cache;
    public static List<MediaBrowserCompat.MediaItem> mediaItems;

    public interface Callback {
        void onLoaded(boolean success);
    }

    /**
     * Creates both collections together and only once, so later calls keep an already loaded
     * catalog.
     */
    public static void prepare() {
        if (cache == null) {
            cache = new LinkedHashMap<>();
            mediaItems = new ArrayList<>();
        }
    }

    /**
     * Returns null for an unknown id or before loading; context is not read.
     */
    public static MediaMetadataCompat buildMetadata(Context context, String mediaId) {
        return cache.get(mediaId);
    }

    public static String getFileName(String mediaId) {
        return mediaId;
    }
}
