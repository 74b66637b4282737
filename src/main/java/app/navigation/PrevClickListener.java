package app.navigation;

import android.view.View;

import com.mellelio.animalsounds.ui.ActivityFullscreen;

/**
 * On click, calls skipToPrevious() on the transport controls of the fullscreen activity's browser.
 */
public class PrevClickListener implements View.OnClickListener {

    public final ActivityFullscreen activity;

    @Override
    public void onClick(View v) {
        activity.browser.getTransportControls().skipToPrevious();
    }

    public PrevClickListener(ActivityFullscreen mActivity) {
        activity = mActivity;
    }
}
