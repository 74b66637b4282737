/*
 * Exercises MusicService from outside, through a MediaControllerCompat made on the service's
 * session token, and also reads the service's own fields (queue, queueIndex, isCarMode,
 * sessionCallback, playback, settings) to check what each command changed. Every test calls start
 * first, because the controller and the service only exist after launch. Commands sent through the
 * controller are followed by idle(0) before asserting. Calls made straight on sessionCallback are
 * asserted at once. Outside car mode the queue holds cat.wav, cow.wav, dog.wav and lion.wav in
 * that order, as the positions and skips below show.
 */
package com.mellelio.animalsounds;

import android.app.Notification;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.mellelio.animalsounds.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

import lib.audio.core.playback.player.MediaPlayback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest extends AppTestBase {

    private MusicService service;
    private MediaControllerCompat controller;

    /** Starts the app, whose screen queues the catalog, and takes a controller of its own. */
    private void start(boolean carMode) throws Exception {
        // The mode must be in place before launch() brings up the screen and its service.
        // start(true) then shows up as isCarMode, and the queue holds 8 items instead of 4.
        if (carMode) {
            shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                    .setCurrentModeType(Configuration.UI_MODE_TYPE_CAR);
        }
        launch();
        service = service();
        // This is a separate controller, not the screen's, so commands and reads here go straight
        // to the session that the token names.
        controller = new MediaControllerCompat(app, service.getSessionToken());
    }

    private void playFromMediaId(String mediaId, int position) {
        // The position travels in the extras under the key "position". For example, position 3
        // with lion.wav makes lion.wav the current item at index 3.
        Bundle extras = new Bundle();
        extras.putInt("position", position);
        controller.getTransportControls().playFromMediaId(mediaId, extras);
        idle(0);
    }

    private String playing() {
        // Fails unless the session is actually playing, then returns the current item's media id,
        // so each call checks both.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        return controller.getMetadata().getDescription().getMediaId();
    }

    @Test
    public void rootCarriesTheContentStyleHints() throws Exception {
        start(false);
        // An arbitrary package name and uid are passed with no root hints. The values 1 and 2 are
        // the media browse content-style values for list and grid, so browsable items ask for
        // lists and playable ones for grids.
        Bundle extras = service.onGetRoot("any.controller", 1000, null).getExtras();
        assertTrue(extras.getBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED"));
        assertEquals(1, extras.getInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"));
        assertEquals(2, extras.getInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"));
    }

    @Test
    public void queueTakesAndDropsItems() throws Exception {
        start(false);
        assertEquals(4, service.queue.size());
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder().setMediaId("dog.wav").build();
        // dog.wav is already queued, yet adding it again grows the queue from 4 to 5, so
        // duplicates are kept.
        controller.addQueueItem(description);
        idle(0);
        assertEquals(5, service.queue.size());
        // A controller's description arrives as a copy.
        controller.removeQueueItem(new MediaDescriptionCompat.Builder().setMediaId("dog.wav").build());
        idle(0);
        // Back to 4 shows that one dog.wav entry was matched by its media id and removed.
        assertEquals(4, service.queue.size());
        assertEquals(0, service.queueIndex);
    }

    @Test
    public void playFromIdTakesThePositionAndSkipsWrapAround() throws Exception {
        start(false);
        // Called on the callback directly, without idling. Preparing activates the session and
        // loads the first queue item, cat.wav, as metadata before anything plays.
        service.sessionCallback.onPrepare();
        assertTrue(service.mediaSession.isActive());
        assertEquals("cat.wav", controller.getMetadata().getDescription().getMediaId());

        playFromMediaId("lion.wav", 3);
        assertEquals("lion.wav", playing());
        // From lion.wav at index 3, the last of 4, next wraps to cat.wav at 0, and previous from 0
        // wraps back to lion.wav.
        controller.getTransportControls().skipToNext();
        idle(0);
        assertEquals("cat.wav", playing());
        controller.getTransportControls().skipToPrevious();
        idle(0);
        assertEquals("lion.wav", playing());

        // The query "ow" matches only cow.wav of the four names, so that is what plays.
        service.sessionCallback.onPlayFromSearch("ow", null);
        assertEquals("cow.wav", playing());

        // After an empty search, playing dog.wav at position 0 still leaves a full queue of 4 and
        // plays dog.wav, not the item at index 0.
        service.sessionCallback.onPrepareFromSearch("", null);
        playFromMediaId("dog.wav", 0);
        assertEquals(4, service.queue.size());
        assertEquals("dog.wav", playing());
    }

    @Test
    public void carModePlaysFromIdByItsMatchInTheQueue() throws Exception {
        start(true);
        assertTrue(service.isCarMode);
        assertEquals(8, service.queue.size());
        // In car mode the position 0 is not used. The upper-case DOG.WAV is found in the 8-item
        // queue at index 2, so the id is matched without regard to case.
        playFromMediaId("DOG.WAV", 0);
        assertEquals(2, service.queueIndex);

        // Here the empty search leaves the queue empty, and the next play from id refills it to 4
        // before lion.wav plays.
        service.sessionCallback.onPrepareFromSearch("", null);
        assertEquals(0, service.queue.size());
        playFromMediaId("lion.wav", 0);
        assertEquals(4, service.queue.size());
        assertEquals("lion.wav", playing());
    }

    @Test
    public void seekWhilePausedIsReportedUntilPlaybackResumes() throws Exception {
        start(false);
        playFromMediaId("cat.wav", 0);
        controller.getTransportControls().pause();
        idle(0);
        // A seek while paused is kept in seekWhileNotPlaying and reported as the position. Play
        // then starts from it, so the position after resuming lies between 500 and 600, and the
        // field goes back to -1.
        service.sessionCallback.onSeekTo(500);
        assertEquals(500, ((MediaPlayback) service.playback).seekWhileNotPlaying);
        assertEquals(500, controller.getPlaybackState().getPosition());
        controller.getTransportControls().play();
        idle(0);
        long position = controller.getPlaybackState().getPosition();
        assertTrue(position >= 500 && position < 600);
        assertEquals(-1, ((MediaPlayback) service.playback).seekWhileNotPlaying);
    }

    @Test
    public void playbackKeepsTheServiceInTheForegroundUntilStopCommand() throws Exception {
        start(false);
        // The shadow records the foreground, notification and stopSelf calls that the service
        // makes.
        ShadowService shadow = shadowOf(service);
        playFromMediaId("cat.wav", 0);
        Notification notification = shadow.getLastForegroundNotification();
        assertEquals("cat", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification's first action is a PendingIntent whose saved intent has the action
        // STOP. The test later starts that same intent.
        Intent stop = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals("STOP", stop.getAction());

        controller.getTransportControls().pause();
        idle(0);
        // A pause drops the foreground state but leaves the notification up, so a paused player
        // can still be stopped from it.
        assertTrue(shadow.isForegroundStopped());
        assertFalse(shadow.getNotificationShouldRemoved());

        // A sleep time is set first, so the check below can show that STOP resets it to 0.
        service.settings.preferences.edit().putInt("sleepTime", 30).apply();
        // DeviceContext posts onStartCommand for this intent on the main looper, so the idle(0)
        // after it is what delivers STOP.
        app.startService(stop);
        idle(0);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller.getPlaybackState().getState());
        assertEquals(0, service.settings.preferences.getInt("sleepTime", -1));
        assertFalse(service.mediaSession.isActive());
        assertTrue(shadow.getNotificationShouldRemoved());
        assertTrue(shadow.isStoppedBySelf());
        assertNull(((MediaPlayback) service.playback).mediaPlayer);
    }
}
