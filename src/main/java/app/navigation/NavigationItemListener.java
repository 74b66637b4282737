package app.navigation;

import com.google.android.material.navigation.NavigationView;

/**
 * Holds the drawer activity passed in when it is built.
 */
public class NavigationItemListener implements NavigationView.b_2 {

    public final DrawerBaseActivity activity;

    public NavigationItemListener(DrawerBaseActivity mActivity) {
        activity = mActivity;
    }

}
