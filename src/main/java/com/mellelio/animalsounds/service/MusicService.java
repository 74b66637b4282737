/*
 * Runs sound playback as a media browser service: browsing clients get the loaded catalog, and a
 * media session's callbacks turn play, skip, seek, search and queue commands into calls on a
 * MediaPlayback. The queue and queueIndex are shared state: the browse callback (in car mode) and
 * the session callback both fill the queue, each change is published with setQueue, and onPrepare
 * or onPlayFromMediaId turn the item at queueIndex into metadata before playback. Playback state
 * flows back through PlaybackHelper, which publishes it on the session and moves the service in
 * and out of the foreground. onCreate must run before any callback, since it builds the session,
 * receiver, notifier and playback they use.
 */
package com.mellelio.animalsounds.service;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

import lib.audio.core.playback.BasePlayback;
import lib.audio.core.playback.Playback;
import lib.audio.core.playback.StatusReceiver;
import lib.audio.core.playback.library.LoadTask;
import lib.audio.core.playback.library.MediaMetadataUtils;
import lib.audio.core.playback.notification.Notifier;
import lib.audio.core.playback.player.MediaPlayback;
import app.util.PlayerManager;

public class MusicService extends MediaBrowserServiceCompat {

    /**
     * Play order shared by browsing and session callbacks; each QueueItem uses its description's
     * hashCode as queue id, and every change is pushed to the session with setQueue.
     */
    public final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();

    public MediaSessionCompat mediaSession;
    public MediaSessionCallback sessionCallback;
    public Playback playback;
    public BroadcastReceiver statusReceiver;
    public Notifier notifier;

    public PlayerManager settings;

    /**
     * Position in queue of the current item; -1 means none, and each path that adds items turns -1
     * into 0.
     */
    public int queueIndex = -1;

    /**
     * Whether the service has been started with startService, so Holder starts it only once per
     * playing stretch; it is cleared on stop.
     */
    public boolean wasStarted = false;

    /**
     * Read once in onCreate from UiModeManager; decides whether browsing fills the queue and
     * whether play-by-id searches it for the media id.
     */
    public boolean isCarMode;

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root, with content style hints in its extras.
        Bundle extras = new Bundle();
        extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 2);

        MediaMetadataUtils.prepare();

        return new BrowserRoot("root", extras);
    }

    @Override
    public void onLoadChildren(String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Detaching lets the result be sent later from the callback instead of when this method
        // returns; parentId is not used, so every parent gets the same catalog list.
        result.detach();

        MediaMetadataUtils.Callback callback = new MediaMetadataUtils.Callback() {
            @Override
            public void onLoaded(boolean success) {
                // Only car mode fills the queue from the loaded items, and only while it is empty, so
                // repeated loads add them once.
                if(MusicService.this.isCarMode && queue.isEmpty()) {
                    for (MediaBrowserCompat.MediaItem mediaItem : MediaMetadataUtils.mediaItems) {
                        MediaDescriptionCompat description = mediaItem.getDescription();
                        queue.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
                    }
                    queueIndex = (queueIndex == -1) ? 0 : queueIndex;
                    mediaSession.setQueue(queue);
                }
                result.sendResult(MediaMetadataUtils.mediaItems);
            }
        };

        if (MediaMetadataUtils.cache.size() > 0) {
            //if already loaded once
            callback.onLoaded(true);
        } else {
            LoadTask loadTask = new LoadTask(this, callback);
            loadTask.execute();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = PlayerManager.getInstance(this);
        mediaSession = new MediaSessionCompat(this, "MusicService");
        sessionCallback = new MediaSessionCallback();
        mediaSession.setCallback(sessionCallback);
        // handles media buttons, transport controls and queue commands
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        MediaSessionCompat.Token token = mediaSession.getSessionToken();
        // The session must have a token and the service must not have one yet, since
        // setSessionToken may be called only once.
        if (token == null) {
            throw new IllegalArgumentException("Session token may not be null.");
        }
        if (getSessionToken() != null) {
            throw new IllegalStateException("The session token has already been set.");
        }
        setSessionToken(token);
        IntentFilter filter = new IntentFilter("com.google.android.gms.car.media.STATUS");
        // The receiver gets this service and hears car media status broadcasts until onDestroy
        // unregisters it.
        statusReceiver = new StatusReceiver(this);
        registerReceiver(statusReceiver, filter);
        notifier = new Notifier(this);

        // PlaybackHelper is the listener given to the player; its onPlaybackStateChange publishes
        // each state on the session.
        playback = new MediaPlayback(this, new PlaybackHelper());


        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
            Log.e("MODE ","Running in CAR mode");
            isCarMode = true;
        } else {
            isCarMode = false;
            Log.e("MODE ","Running on a non-CAR mode");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate and releases the session, so neither may
        // be used after this.
        unregisterReceiver(statusReceiver);
        mediaSession.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();

        if (action != null) {
            // An empty action ends here; only STOP or EXIT, in any letter case, act.
            if (TextUtils.isEmpty(action)) return START_NOT_STICKY;

            if (action.equalsIgnoreCase("STOP") || action.equalsIgnoreCase("EXIT")) {
                // Stopping clears the stored sleep time to 0, then stops playback through the
                // session callback, the same path a controller's stop takes.
                SharedPreferences.Editor editor = settings.preferences.edit();
                editor.putInt("sleepTime", 0);
                editor.apply();
                sessionCallback.onStop();
            }
        }
        return START_NOT_STICKY;
    }

    public class MediaSessionCallback extends MediaSessionCompat.Callback {
        /**
         * Metadata for the item being played; null means it must be rebuilt from queueIndex before
         * the next play.
         */
        public MediaMetadataCompat currentMetadata;
        @Override
        public void onPause() {
            playback.pause();
        }

        @Override
        public void onPlay() {
            // Nothing plays from an empty queue. A null currentMetadata, as left by skips and
            // search, is rebuilt by onPrepare first.
            if (queue.isEmpty()) return;
            if (currentMetadata == null) {
                this.onPrepare();
            }
            playback.play(currentMetadata);
        }

        @Override
        public void onPrepare() {
            // Looks up the selected item's media id, builds its metadata, publishes it, and
            // activates the session so controllers see it.
            if (queueIndex < 0 || queue.isEmpty()) return;
            String mediaId = queue.get(queueIndex).getDescription().getMediaId();
            currentMetadata = MediaMetadataUtils.buildMetadata(MusicService.this, mediaId);
            mediaSession.setMetadata(currentMetadata);
            if (!mediaSession.isActive()) {
                mediaSession.setActive(true);
            }
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            queue.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            // The first item added selects index 0; later adds keep the current index.
            queueIndex = (queueIndex == -1) ? 0 : queueIndex;
            mediaSession.setQueue(queue);

        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            // The first item with the same media id goes; a description sent by a controller is
            // a copy, never the object that was queued.
            for (int i = 0; i < queue.size(); i++) {
                if (TextUtils.equals(queue.get(i).getDescription().getMediaId(), description.getMediaId())) {
                    queue.remove(i);
                    break;
                }
            }
            queueIndex = (queue.isEmpty()) ? -1 : queueIndex;
            mediaSession.setQueue(queue);
        }

        @Override
        public void onSeekTo(long pos) {
            // Seeking reaches into MediaPlayback's player directly, so playback must be a
            // MediaPlayback; pos is truncated to int for MediaPlayer.seekTo, and while paused the
            // target is also stored in seekWhileNotPlaying.
            MediaPlayback media = (MediaPlayback) playback;
            MediaPlayer mediaPlayer = media.mediaPlayer;
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    media.seekWhileNotPlaying = (int) pos;
                }
                media.mediaPlayer.seekTo((int) pos);
                media.setNewState(media.state);
            }
        }

        @Override
        public void onSkipToNext() {
            queueIndex = queueIndex + 1;
            // Wraps past the end, so with 3 items, index 2 moves to 0. Clearing currentMetadata
            // makes onPlay() rebuild it for the new index.
            if (queueIndex < 0 || queueIndex >= queue.size()) {
                queueIndex = 0;
            }
            currentMetadata = null;
            this.onPlay();
        }

        @Override
        public void onSkipToPrevious() {
            // Steps back, wrapping from the first item to the last: with 3 items, index 0 goes to
            // 2. Clearing currentMetadata again makes onPlay rebuild it.
            queueIndex = (queueIndex > 0) ? queueIndex - 1 : queue.size() - 1;
            currentMetadata = null;
            this.onPlay();
        }

        @Override
        public void onPrepareFromSearch(String query, Bundle extras) {
            // Clears the queue without loading any results; queueIndex is left as is unless it was
            // -1.
            queue.clear();
            queueIndex = (queueIndex == -1) ? 0 : queueIndex;
            mediaSession.setQueue(queue);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // The position extra is the first guess at the index; in car mode or with an empty
            // queue, a matching media id overrides it.
            int position = extras.getInt("position");
            Log.e("META_DATA ", "onPlayFromMediaId() " + position + " " + mediaId);
            queueIndex = position;
            // An empty queue is filled from the catalog, as car mode does, whatever the mode.
            if (isCarMode || queue.isEmpty()) {
                if (queue.size() > 0) {
                    // An existing queue is searched for the first id equal to mediaId, ignoring
                    // case.
                    for (int i = 0; i < queue.size(); i++) {
                        String id = queue.get(i).getDescription().getMediaId();
                        if (id != null && id.equalsIgnoreCase(mediaId)) {
                            queueIndex = i;
                            break;
                        }
                    }
                } else {
                    List<MediaBrowserCompat.MediaItem> mediaItems = MediaMetadataUtils.mediaItems;
                    // Builds the queue from the whole catalog; the loop does not stop at a match,
                    // so the last matching item wins. With catalog ids a, b, c and mediaId b,
                    // queueIndex ends at 1 whatever position was.
                    for (int j = 0; j < mediaItems.size(); j++) {
                        MediaDescriptionCompat description = mediaItems.get(j).getDescription();
                        MediaSessionCompat.QueueItem queueItem =
                        new MediaSessionCompat.QueueItem(description, description.hashCode());
                        queue.add(queueItem);
                        String id = queue.get(j).getDescription().getMediaId();
                        if (id != null && id.equalsIgnoreCase(mediaId)) {
                            queueIndex = j;
                        }
                    }

                    queueIndex = queueIndex == -1 ? 0 : queueIndex;
                    mediaSession.setQueue(queue);
                }
            }

            // With no catalog either, nothing plays. Otherwise queueIndex must now be inside the
            // queue or get throws.
            if (queue.isEmpty()) return;
            // Unlike onPlay, this always rebuilds metadata for the chosen index and starts it at
            // once.
            mediaId = queue.get(queueIndex).getDescription().getMediaId();
            currentMetadata = MediaMetadataUtils.buildMetadata(MusicService.this, mediaId);
            mediaSession.setMetadata(currentMetadata);
            if (!mediaSession.isActive()) {
                mediaSession.setActive(true);
            }
            playback.play(currentMetadata);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            Log.e("META_DATA ", "onPlayFromSearch() " + query);
            // Picks the first item whose title contains the query, case-sensitive; with no match
            // queueIndex stays where it was, and onPlay then plays that item from fresh metadata.
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).getDescription().getTitle().toString().contains(query)) {
                    queueIndex = i;
                    break;
                }
            }
            currentMetadata = null;
            this.onPlay();
        }

        @Override
        public void onStop() {
            // Also reached from onStartCommand on STOP or EXIT.
            playback.stop();
            mediaSession.setActive(false);
        }
    }

    public class PlaybackHelper extends BasePlayback {
        /**
         * One Holder per helper, so the foreground and started state follow the playback states in
         * the order they arrive.
         */
        public final Holder holder = new Holder();

        @Override
        public void onPlaybackStateChange(PlaybackStateCompat state) {
            // Each state is published to the session before Holder acts on it.
            mediaSession.setPlaybackState(state);
            holder.onStateChange(state.getState());
        }

        /**
         * Keeps the service running while a sound plays: started once and in the foreground while
         * playing, out of the foreground with its notification kept while paused, stopped once
         * playback stops.
         */
        public class Holder {

            public void onStateChange(int state) {
                switch (state) {
                    case PlaybackStateCompat.STATE_PLAYING:
                        // Starting the service, not just binding to it, keeps it alive when
                        // browsing clients unbind; wasStarted prevents a repeat start on each
                        // play.
                        if (!wasStarted) {
                            startService(new Intent(MusicService.this, MusicService.class));
                            wasStarted = true;
                        }
                        // Going foreground needs the notification from Notifier; this runs on
                        // every PLAYING state, not only the first.
                        startForeground(Notifier.NOTIFICATION_ID, notifier.build());
                        break;
                    case PlaybackStateCompat.STATE_PAUSED:
                        // false keeps the notification shown while paused; true on stop removes
                        // it.
                        stopForeground(false);
                        break;
                    case PlaybackStateCompat.STATE_STOPPED:
                        stopForeground(true);
                        stopSelf();
                        wasStarted = false;
                        break;
                }
            }
        }
    }
}
