/*
 * Holds one MediaPlayer at a time over an asset in ringtones/, keyed by media id. play builds a
 * player only for a new id, pause and completion keep it, and stop releases it. Every transition
 * goes through setNewState, which works out the position and allowed actions and hands a
 * PlaybackStateCompat to the listener.
 */
package lib.audio.core.playback.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import java.io.IOException;

import app.util.PlayerManager;
import lib.audio.core.playback.BasePlayback;
import lib.audio.core.playback.Playback;
import lib.audio.core.playback.library.MediaMetadataUtils;

/**
 * Plays a sound's bundled asset with a MediaPlayer and reports each state, with its position and
 * actions, to the given listener. The same sound resumes after a pause; a sound that plays to its
 * end reports PAUSED, since STOPPED closes the screens.
 */
public class MediaPlayback implements Playback, MediaPlayer.OnCompletionListener {

    public final Context context;
    public final BasePlayback listener;
    /**
     * Null before the first play, after stop and after a failed load.
     */
    public MediaPlayer mediaPlayer;
    public String currentMediaId;
    public int state = PlaybackStateCompat.STATE_NONE;
    /**
     * A position sought while not playing, reported until playback starts again; -1 when none.
     */
    public int seekWhileNotPlaying = -1;

    public MediaPlayback(Context mContext, BasePlayback mListener) {
        context = mContext;
        listener = mListener;
    }

    @Override
    public void play(MediaMetadataCompat metadata) {
        String mediaId = metadata.getDescription().getMediaId();
        // For example, play cat, pause, play cat calls only start() and resumes; play dog then
        // releases cat's player and prepares a new one.
        if (mediaPlayer == null || !mediaId.equals(currentMediaId)) {
            release();
            currentMediaId = mediaId;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            // openFd needs an asset stored uncompressed; any IOException discards the half-built
            // player and reports STATE_ERROR without starting.
            try (AssetFileDescriptor fd = context.getAssets().openFd("ringtones/" + MediaMetadataUtils.getFileName(mediaId))) {
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                mediaPlayer.prepare();
            } catch (IOException e) {
                Log.e("MediaPlayback", "Failed to play " + mediaId, e);
                release();
                setNewState(PlaybackStateCompat.STATE_ERROR);
                return;
            }
            // The session id is stored only when a new player is made, under audioSessionId in the
            // shared player preferences.
            PlayerManager.getInstance(context).preferences.edit()
                    .putInt("audioSessionId", mediaPlayer.getAudioSessionId()).apply();
        }
        // After a completion, start on the same player plays the sound again from its beginning.
        mediaPlayer.start();
        setNewState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Override
    public void pause() {
        // Pausing with no player, or while already paused, still reports PAUSED, at position 0
        // when there is no player.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        setNewState(PlaybackStateCompat.STATE_PAUSED);
    }

    @Override
    public void stop() {
        release();
        setNewState(PlaybackStateCompat.STATE_STOPPED);
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        setNewState(PlaybackStateCompat.STATE_PAUSED);
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            // Clearing the id forces the next play to build a new player, even for the same sound.
            currentMediaId = null;
            seekWhileNotPlaying = -1;
        }
    }

    public void setNewState(int newState) {
        state = newState;
        long position;
        // A pending seek position wins over the player's position and is cleared only once PLAYING
        // is reported.
        if (seekWhileNotPlaying >= 0) {
            position = seekWhileNotPlaying;
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                seekWhileNotPlaying = -1;
            }
        } else {
            position = mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
        }
        // PAUSE and SEEK_TO are offered only while playing, and PLAY otherwise; STOP, both skips,
        // and play from id or search are always offered.
        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_STOP | (state == PlaybackStateCompat.STATE_PLAYING
                ? PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO
                : PlaybackStateCompat.ACTION_PLAY);
        listener.onPlaybackStateChange(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, position, 1.0F)
                .build());
    }
}
