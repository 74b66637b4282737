package app.navigation;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

/**
 * Holds the drawer activity passed in when it is built.
 */
public class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {

    public final DrawerBaseActivity activity;

    public NavigationItemListener(DrawerBaseActivity mActivity) {
        activity = mActivity;
    }

    /**
     * Keeps the chosen entry for the drawer-closed callback, which acts on it, and closes the
     * drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        activity.pendingNavItemId = item.getItemId();
        activity.drawerLayout.closeDrawers();
        return true;
    }

}
