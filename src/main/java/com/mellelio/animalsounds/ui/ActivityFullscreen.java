/*
 * A full-screen now-playing screen for MusicService. The screen connects a ServiceBrowser while it
 * is started and wires the four buttons to navigation click listeners that receive this activity.
 * It redraws the icon, the name and the second text line from session metadata. Playback-state
 * callbacks swap the play/pause image and update the playing flag, and a stopped state closes the
 * screen. It also requests a banner ad when created.
 */
package com.mellelio.animalsounds.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mellelio.animalsounds.R;
import com.mellelio.animalsounds.service.MusicService;

import app.browser.ServiceBrowser;
import app.navigation.FinishClickListener;
import app.navigation.NextClickListener;
import app.navigation.PlayPauseClickListener;
import app.navigation.PrevClickListener;
import app.util.PlayerManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class ActivityFullscreen extends AppCompatActivity {

    public ImageView fmIconView;
    public ImageView skipPreviousView;
    public ImageView playPauseView;
    public ImageView skipNextView;
    public ImageView backView;
    public TextView fmNameView;
    public TextView languageView;
    /**
     * Mirrors the last handled state. It is set true only on STATE_PLAYING and false on none,
     * paused or error. Any other state leaves it unchanged.
     */
    public boolean playing;
    public ServiceBrowser browser;

    @Override
    public void onBackPressed() {

        // Stops playback in the service through the transport controls before the screen closes,
        // rather than only leaving the activity.
        browser.getTransportControls().stop();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        PlayerManager.getInstance(this);

        // The callback is attached once here. The connection itself is opened in onStart and
        // closed in onStop, so it follows each visible period.
        browser = new MusicBrowser(this);
        browser.setControllerCallback(new ControllerCallback());

        fmIconView = findViewById(R.id.img_fm_icon);
        skipPreviousView = findViewById(R.id.img_skipToPrevious);
        playPauseView = findViewById(R.id.img_playPause);
        skipNextView = findViewById(R.id.img_skipToNext);

        backView = findViewById(R.id.img_back);
        fmNameView = findViewById(R.id.tv_fmName);
        languageView = findViewById(R.id.tv_language);

        backView.setOnClickListener(new FinishClickListener(this));
        skipNextView.setOnClickListener(new NextClickListener(this));
        skipPreviousView.setOnClickListener(new PrevClickListener(this));
        playPauseView.setOnClickListener(new PlayPauseClickListener(this));

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guards against onStart running without a browser having been created.
        if (browser != null) {
            browser.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(browser != null) {
            browser.disconnect();
        }
    }

    /**
     * Binds to MusicService. onChildrenLoaded is empty, so browsed children are ignored and only
     * the controller callbacks drive the UI.
     */
    public class MusicBrowser extends ServiceBrowser {

        public MusicBrowser(Context context) {
            super(context, MusicService.class);
        }

        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        }
    }

    public class ControllerCallback extends MediaControllerCompat.Callback {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {

            if (state == null) {
                return;
            }

            // States not listed here, such as buffering, change neither the image nor the playing
            // flag.
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_NONE:
                    playPauseView.setImageResource(R.drawable.ic_play);
                    playing = false;
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                    playPauseView.setImageResource(R.drawable.ic_pause);
                    playing = true;
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    // On Lollipop and later, finishAndRemoveTask also drops the task from recents.
                    // Older versions fall back to a plain finish.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                    playPauseView.setImageResource(R.drawable.ic_play);
                    playing = false;
                    break;
                case PlaybackStateCompat.STATE_ERROR:
                    playPauseView.setImageResource(R.drawable.ic_play);
                    playing = false;
                    // The same fixed message is shown for every error state, whatever the error.
                    Toast.makeText(ActivityFullscreen.this,"Unable to Reach Streaming server",Toast.LENGTH_LONG).show();
                    break;
            }
        }

        @Override
        public void onSessionDestroyed() {

        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {

        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (metadata == null) {
                return;
            }
            String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            String iconUrl = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);


            // Picasso loads the album-art URI into the icon and shows the launcher icon while it
            // loads. The null callback means no success or failure is reported back.
            RequestCreator requestCreator = Picasso.get().load(iconUrl);
            requestCreator.placeholder(R.drawable.ic_launcher);
            requestCreator.into(fmIconView,null);

            // The title is split on '-'. For example, "Radio One-English" shows "Radio One" and
            // "English". "A-B-C" shows A and B and drops C. A title with no dash shows whole, with
            // the artist in the second line.
            String[] parts = title.split("-");
            if(parts.length>1) {
                fmNameView.setText(parts[0]);
                languageView.setText(parts[1]);
            }else {
                fmNameView.setText(parts[0]);
                languageView.setText(artist);
            }
        }
    }

}
