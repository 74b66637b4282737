/*
 * Minimal player contract: start a given sound, pause it, or stop it.
 */
package lib.audio.core.playback;

import android.support.v4.media.MediaMetadataCompat;

/**
 * The player that MusicService drives.
 */
public interface Playback {

    void play(MediaMetadataCompat metadata);

    void pause();

    void stop();
}
