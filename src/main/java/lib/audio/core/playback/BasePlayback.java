/*
 * Listener base through which the player publishes every PlaybackStateCompat it builds.
 */
package lib.audio.core.playback;

import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Receives each state that the player reports, with its position and actions.
 */
public abstract class BasePlayback {

    public abstract void onPlaybackStateChange(PlaybackStateCompat state);
}
