package app.navigation;

import android.view.View;

import com.mellelio.animalsounds.ui.ActivityFullscreen;

/**
 * The transport call depends on activity.playing at click time: pause() while it is true, play()
 * otherwise.
 */
public class PlayPauseClickListener implements View.OnClickListener {

    public final ActivityFullscreen activity;

    @Override
    public void onClick(View v) {
        if(activity.playing) {
            activity.browser.getTransportControls().pause();
        }
        else {
            activity.browser.getTransportControls().play();
        }

    }

    public PlayPauseClickListener(ActivityFullscreen mActivity) {
        activity = mActivity;
    }
}
