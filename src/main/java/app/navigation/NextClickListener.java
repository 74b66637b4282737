package app.navigation;

import android.view.View;

import com.mellelio.animalsounds.ui.ActivityFullscreen;

/**
 * On click, calls skipToNext() on the transport controls of the fullscreen activity's browser.
 */
public class NextClickListener implements View.OnClickListener {

    public final ActivityFullscreen activity;

    @Override
    public void onClick(View v) {
        activity.browser.getTransportControls().skipToNext();
    }

    public NextClickListener(ActivityFullscreen mActivity) {
        activity = mActivity;
    }
}
