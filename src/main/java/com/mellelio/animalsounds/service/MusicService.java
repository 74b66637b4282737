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
import android.text.TextUtils;
import android.util.Log;

import c.r.h;

import java.util.ArrayList;
import java.util.List;

import lib.audio.core.playback.BasePlayback;
import lib.audio.core.playback.Playback;
import lib.audio.core.playback.StatusReceiver;
import lib.audio.core.playback.library.LoadTask;
import lib.audio.core.playback.library.MediaMetadataUtils;
import lib.audio.core.playback.notification.Notifier;
import lib.audio.core.playback.player.MediaPlayback;
import lib.audio.core.settings.PlayerManager;

public class MusicService extends h {

    public final List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();

    public MediaSessionCompat mediaSession;
    public MediaSessionCallback sessionCallback;
    public Playback playback;
    public BroadcastReceiver statusReceiver;
    public Notifier notifier;

    public PlayerManager settings;

    /**
     * -1 means no current item. Every path that adds to the queue moves it to 0.
     */
    public int queueIndex = -1;

    public boolean wasStarted = false;

    public boolean isCarMode;

    @Override
    public h.a a(String clientPackageName, int clientUid, Bundle rootHints) {
        Bundle extras = new Bundle();
        extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 2);

        MediaMetadataUtils.prepare();

        return new h.a("root", extras);
    }

    @Override
    public void a(String parentId, final h.i<List<MediaBrowserCompat.MediaItem>> result) {
        result.a();

        MediaMetadataUtils.Callback callback = new MediaMetadataUtils.Callback() {
            @Override
            public void onLoaded(boolean success) {
                // Only car mode fills the queue from the loaded items. Each run appends every item
                // again, so repeated loads add them more than once.
                if(MusicService.this.isCarMode) {
                    for (MediaBrowserCompat.MediaItem mediaItem : MediaMetadataUtils.mediaItems) {
                        MediaDescriptionCompat description = mediaItem.c;
                        queue.add(new MediaSessionCompat.QueueItem(null, description, description.hashCode()));
                    }
                    queueIndex = (queueIndex == -1) ? 0 : queueIndex;
                    mediaSession.a_4.a(queue);
                }
                result.b(MediaMetadataUtils.mediaItems);
            }
        };

        // A non-empty cache means items were loaded before, so the callback runs at once without a
        // new load task.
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
        mediaSession.a(sessionCallback);
        // handles media buttons, transport controls and queue commands
        mediaSession.a_4.a(7);
        MediaSessionCompat.Token mT = mediaSession.a_4.b();
        // A null token, or one already stored, throws, so this setup must run only once per
        // service.
        if (mT == null) {
            throw new IllegalArgumentException("Session token may not be null.");
        }
        if (f != null) {
            throw new IllegalStateException("The session token has already been set.");
        }
        f = mT;
        b_4.a(mT);
        IntentFilter filter = new IntentFilter("com.google.android.gms.car.media.STATUS");
        statusReceiver = new StatusReceiver(this);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(statusReceiver, filter);
        notifier = new Notifier(this);

        playback = new MediaPlayback(this, new PlaybackHelper());


        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Car mode is read once at creation, so a later mode change is not seen by this instance.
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
        unregisterReceiver(statusReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();

        if (action != null) {
            intent.getLongExtra("TIME", 0L);

            if (TextUtils.isEmpty(action)) return START_NOT_STICKY;

            // The action is matched case-insensitively. The stored sleepTime is reset to 0 before
            // playback stops.
            if (action.equalsIgnoreCase("STOP") || action.equalsIgnoreCase("EXIT")) {
                SharedPreferences.Editor editor = settings.preferences.edit();
                editor.putInt("sleepTime", 0);
                editor.apply();
                sessionCallback.f();
            }
        }
        return START_NOT_STICKY;
    }

    public class MediaSessionCallback extends MediaSessionCompat.a {
        public MediaMetadataCompat currentMetadata;
        @Override
        public void a() {
            playback.pause();
        }

        @Override
        public void b() {
            // With an empty queue nothing plays. Missing metadata is built first for the current
            // index.
            if (queue.isEmpty()) return;
            if (currentMetadata == null) {
                this.c();
            }
            playback.play(currentMetadata);
        }

        @Override
        public void c() {
            // Returns without building metadata when there is no current item.
            if (queueIndex < 0 || queue.isEmpty()) return;
            String mediaId = queue.get(queueIndex).b.b;
            currentMetadata = MediaMetadataUtils.buildMetadata(MusicService.this, mediaId);
            mediaSession.a_4.a(currentMetadata);
            if (!mediaSession.a_4.a()) {
                mediaSession.a(true);
            }
        }

        @Override
        public void a(MediaDescriptionCompat description) {
            // The description's hashCode is used as the queue item id.
            queue.add(new MediaSessionCompat.QueueItem(null, description, description.hashCode()));
            queueIndex = (queueIndex == -1) ? 0 : queueIndex;
            mediaSession.a_4.a(queue);

        }

        @Override
        public void b(MediaDescriptionCompat description) {
            queue.remove(new MediaSessionCompat.QueueItem(null, description, description.hashCode()));
            // Only an empty queue resets the index. Otherwise it keeps its old value.
            queueIndex = (queue.isEmpty()) ? -1 : queueIndex;
            mediaSession.a_4.a(queue);
        }

        @Override
        public void a(long pos) {
            MediaPlayback media = (MediaPlayback) playback;
            MediaPlayer mediaPlayer = media.mediaPlayer;
            if (mediaPlayer != null) {
                // When paused, the target is also kept in seekWhileNotPlaying. The long position
                // is cast to int for MediaPlayer, which takes milliseconds.
                if (!mediaPlayer.isPlaying()) {
                    media.seekWhileNotPlaying = (int) pos;
                }
                media.mediaPlayer.seekTo((int) pos);
                media.setNewState(media.state);
            }
        }

        @Override
        public void d() {
            queueIndex = queueIndex + 1;
            // Wraps past the end, so with 3 items, index 2 moves to 0. Clearing currentMetadata
            // makes b() rebuild it for the new index.
            if (queueIndex < 0 || queueIndex >= queue.size()) {
                queueIndex = 0;
            }
            currentMetadata = null;
            this.b();
        }

        @Override
        public void e() {
            // Wraps before the start, so with 3 items, index 0 or -1 becomes 2.
            queueIndex = (queueIndex > 0) ? queueIndex - 1 : queue.size() - 1;
            currentMetadata = null;
            this.b();
        }

        @Override
        public void a(String query, Bundle extras) {
            queue.clear();
            queueIndex = (queueIndex == -1) ? 0 : queueIndex;
            mediaSession.a_4.a(queue);
        }

        @Override
        public void b(String mediaId, Bundle extras) {
            // position is 0 when the extra is absent. extras must not be null.
            int position = extras.getInt("position");
            Log.e("META_DATA ", "onPlayFromMediaId() " + position + " " + mediaId);
            queueIndex = position;
            if (isCarMode) {
                if (queue.size() > 0) {
                    // Case-insensitive match. If no id matches, the index stays at position.
                    for (int i = 0; i < queue.size(); i++) {
                        String id = queue.get(i).b.b;
                        if (id != null && id.equalsIgnoreCase(mediaId)) {
                            queueIndex = i;
                            break;
                        }
                    }
                } else {
                    int i = 0;
                    List<MediaBrowserCompat.MediaItem> mediaItems = MediaMetadataUtils.mediaItems;
                    for (int j = 0; j < mediaItems.size(); j++) {
                        MediaDescriptionCompat description = mediaItems.get(j).c;
                        MediaSessionCompat.QueueItem queueItem =
                        new MediaSessionCompat.QueueItem(null, description, description.hashCode());
                        queue.add(queueItem);
                        String id = queue.get(j).b.b;
                        if (id != null && id.equalsIgnoreCase(mediaId)) {
                            queueIndex = j;
                        }
                    }

                    queueIndex = queueIndex == -1 ? i : queueIndex;
                    mediaSession.a_4.a(queue);
                }
            }

            // queueIndex must now be inside the queue or get throws.
            mediaId = queue.get(queueIndex).b.b;
            currentMetadata = MediaMetadataUtils.buildMetadata(MusicService.this, mediaId);
            mediaSession.a_4.a(currentMetadata);
            if (!mediaSession.a_4.a()) {
                mediaSession.a(true);
            }
            playback.play(currentMetadata);
        }

        @Override
        public void c(String query, Bundle extras) {
            Log.e("META_DATA ", "onPlayFromSearch() " + query);
            // Case-sensitive substring match. The first match wins, and with no match the current
            // index is kept.
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).b.c.toString().contains(query)) {
                    queueIndex = i;
                    break;
                }
            }
            currentMetadata = null;
            this.b();
        }

        @Override
        public void f() {
            playback.stop();
            mediaSession.a(false);
        }
    }

    public class PlaybackHelper extends BasePlayback {
        public final Holder holder = new Holder();

        public class Holder {

        }
    }
}
