/*
 * Base for Robolectric tests. Each test starts from reset statics, launches the landing screen
 * through the Device helper, and moves the main looper by hand with idle and click. row and
 * service reach into the running app so tests can read list rows and the playback service.
 */
package com.mellelio.animalsounds;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.mellelio.animalsounds.service.MusicService;
import com.mellelio.animalsounds.ui.ActivityLandingScreen;

import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import app.navigation.list.MediaListAdapter;
import app.util.AdsHelper;
import app.util.PlayerManager;
import device.Device;
import device.DeviceContext;
import lib.audio.core.playback.library.MediaMetadataUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test from a fresh process state, as a device starts the app anew.
 */
public abstract class AppTestBase {

    public Application app;
    public ActivityLandingScreen activity;
    public ActivityController<? extends Activity> controller;

    @Before
    public void freshProcess() {
        app = RuntimeEnvironment.getApplication();
        // These statics outlive a single test, so without the reset one test's catalog,
        // preferences holder or ad flag would carry into the next.
        PlayerManager.instance = null;
        MediaMetadataUtils.cache = null;
        MediaMetadataUtils.mediaItems = null;
        AdsHelper.adDisplayed = false;
        // Background work runs at once, so none of it outlives its test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the app with its permissions granted and waits for the list. */
    public ActivityLandingScreen launch() throws Exception {
        Device.grantAll();
        controller = Device.launch();
        activity = (ActivityLandingScreen) controller.get();
        // Returns only after the activity has set its adapter, so tests read the list after this
        // point.
        Device.idleUntil(() -> activity.adapter != null);
        return activity;
    }

    public static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    public MusicService service() {
        // Takes the first registered service, so it relies on exactly one being present.
        return (MusicService) DeviceContext.SERVICES.values().iterator().next();
    }

    public MediaListAdapter.ItemViewHolder row(int position) {
        // Scrolling and then idling lets the RecyclerView lay out and bind the row; an off-screen
        // position has no view holder.
        activity.recyclerView.scrollToPosition(position);
        idle(0);
        return (MediaListAdapter.ItemViewHolder) activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    /** Clicks a view and lets the app and the device answer within the given time. */
    public static void click(View view, long millis) {
        view.performClick();
        idle(millis);
    }

    public static void idle(long millis) {
        // idleFor moves the looper's clock ahead by millis and runs the tasks due meanwhile; idle
        // then runs what is due now, so idle(0) just drains pending work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
