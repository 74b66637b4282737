/*
 * Plays sounds from the landing screen's rows, its mini player and ActivityFullscreen, and checks
 * each step on MusicService's media session state as well as on the views. A first play with a
 * network goes through the loading dialog and the interstitial ad before the sound starts. The
 * other tests either go offline or set AdsHelper.adDisplayed first, so a click plays at once. The
 * rows follow the queue order cat, cow, dog, lion, which the skip steps in the fullscreen test
 * rely on.
 */
package com.mellelio.animalsounds;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.Visualizer;
import android.net.ConnectivityManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import com.mellelio.animalsounds.ui.ActivityFullscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.navigation.list.MediaListAdapter;
import app.util.AdsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestBase {

    /**
     * Reads through the session's own controller, so it reports what the service set, whatever the
     * screens show.
     */
    private int state() {
        return service().mediaSession.getController().getPlaybackState().getState();
    }

    /**
     * A playing row shows the pause icon and a visible visualizer. Any other state shows the play
     * icon with the visualizer gone.
     */
    private void assertRowPlaying(int position, boolean playing) {
        MediaListAdapter.ItemViewHolder row = row(position);
        assertEquals(playing ? R.drawable.button_pause : R.drawable.button_play, drawableOf(row.playPauseButton));
        assertEquals(playing ? View.VISIBLE : View.GONE, row.visualizer.getVisibility());
    }

    @Test
    public void rowPlaysThroughTheAdThenPausesAndSwitches() throws Exception {
        launch();
        // performClick runs the listener but none of the ad's posted callbacks. That keeps the
        // loading dialog up to be checked until idle(100) lets the ad load and close and the sound
        // start.
        row(0).playPauseButton.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Loading Ads...", activity.progressText.getText().toString());
        idle(100);
        assertFalse(loading.isShowing());
        assertTrue(AdsHelper.adDisplayed);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        // Playing also puts the service in the foreground with a notification.
        assertTrue(service().notifier != null && shadowOf(service()).getLastForegroundNotification() != null);
        assertRowPlaying(0, true);
        assertNotNull(row(0).visualizer.audioVisualizer);
        assertEquals("cat", activity.nameText.getText().toString());
        assertEquals(View.VISIBLE, activity.subPlayer.getVisibility());
        assertNotNull(activity.bottomIcon.getDrawable());

        // Clicking the playing row again pauses rather than stops.
        click(row(0).playPauseButton, 0);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertRowPlaying(0, false);

        // Another row's button switches to its own sound straight from the paused state.
        click(row(1).playPauseButton, 0);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals("cow.wav", service().sessionCallback.currentMetadata.getDescription().getMediaId());
        assertRowPlaying(1, true);
        assertEquals("cow", activity.nameText.getText().toString());

        // The mini player's button toggles the same session and flips its own icon each time.
        click(activity.playButton, 0);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals(R.drawable.ic_play, drawableOf(activity.playButton));
        click(activity.playButton, 0);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals(R.drawable.ic_pause, drawableOf(activity.playButton));

        // The row left playing stops capturing audio.
        Visualizer left = row(1).visualizer.audioVisualizer;
        click(row(2).playPauseButton, 0);
        assertRowPlaying(1, false);
        // getEnabled throwing IllegalStateException shows that row 1's Visualizer was released
        // when row 2 took over.
        assertThrows(IllegalStateException.class, left::getEnabled);
    }

    @Test
    public void offlineRowPlaysWithoutAnAd() throws Exception {
        launch();
        // This is set after launch, so the missing network only matters when the row is clicked.
        // The sound then plays with no ad shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(row(2).playPauseButton, 0);
        assertFalse(AdsHelper.adDisplayed);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        assertEquals("dog", activity.nameText.getText().toString());
    }

    @Test
    public void soundPlayedToItsEndReportsPaused() throws Exception {
        launch();
        // This is the value the first test reaches after its ad, so this click plays at once.
        AdsHelper.adDisplayed = true;
        // Idling 1500 ms outlasts the 1000 ms that Device gives every sound, so the sound reaches
        // its end. That ends in PAUSED, not STOPPED, and the screen stays open.
        click(row(0).playPauseButton, 1500);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertFalse(activity.isFinishing());
        assertRowPlaying(0, false);
    }

    @Test
    public void exitStopsPlaybackAndClosesTheScreen() throws Exception {
        launch();
        AdsHelper.adDisplayed = true;
        click(row(0).playPauseButton, 0);
        // Exit stops playback entirely and finishes the screen, unlike a pause.
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        idle(0);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullscreenPlayerDrivesTheSameSession() throws Exception {
        launch();
        AdsHelper.adDisplayed = true;
        click(row(0).playPauseButton, 0);
        activity.subPlayer.performClick();
        // Robolectric only records the started intent, so the test builds ActivityFullscreen from
        // that intent itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityFullscreen.class.getName(), intent.getComponent().getClassName());
        ActivityFullscreen fullscreen = Robolectric.buildActivity(ActivityFullscreen.class, intent).setup().get();
        idle(0);
        // Opened while cat.wav plays, the fullscreen takes the current title and the pause icon
        // from the session.
        assertEquals("cat", fullscreen.fmNameView.getText().toString());
        assertEquals(R.drawable.ic_pause, drawableOf(fullscreen.playPauseView));

        click(fullscreen.playPauseView, 0);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        assertEquals(R.drawable.ic_play, drawableOf(fullscreen.playPauseView));
        click(fullscreen.playPauseView, 0);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());

        // Previous from cat wraps to lion, the last item. Next returns to cat and then moves on to
        // cow.
        click(fullscreen.skipPreviousView, 0);
        assertEquals("lion", fullscreen.fmNameView.getText().toString());
        click(fullscreen.skipNextView, 0);
        assertEquals("cat", fullscreen.fmNameView.getText().toString());
        click(fullscreen.skipNextView, 0);
        assertEquals("cow", fullscreen.fmNameView.getText().toString());

        // An error state set straight on the session shows how the fullscreen reacts: a toast and
        // the play icon.
        service().mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_ERROR, 0, 1.0F).build());
        idle(0);
        assertEquals("Unable to Reach Streaming server", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_play, drawableOf(fullscreen.playPauseView));

        // Back stops playback and finishes both the fullscreen and the landing screen. The back
        // arrow in the next test closes only the fullscreen.
        fullscreen.onBackPressed();
        idle(0);
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        assertTrue(fullscreen.isFinishing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullscreenBackArrowOnlyCloses() throws Exception {
        launch();
        // Built without an intent and with nothing playing.
        ActivityFullscreen fullscreen = Robolectric.buildActivity(ActivityFullscreen.class).setup().get();
        click(fullscreen.backView, 0);
        assertTrue(fullscreen.isFinishing());
        assertFalse(activity.isFinishing());
    }
}
