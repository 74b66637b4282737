/*
 * Click listener that ends the fullscreen activity it was given by calling finish when its view is
 * clicked.
 */
package app.navigation;

import android.view.View;

import com.mellelio.animalsounds.ui.ActivityFullscreen;

public class FinishClickListener implements View.OnClickListener {

    public final ActivityFullscreen activity;

    public FinishClickListener(ActivityFullscreen mActivity) {
        activity = mActivity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }

}
