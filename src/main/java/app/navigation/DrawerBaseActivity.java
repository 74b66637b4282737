/*
 * Base activity for screens with a toolbar and a navigation drawer. Subclasses fill toolbar,
 * drawerToggle and drawerLayout, and must set toolbarInitialized before onStart, or onStart
 * throws. While the activity is resumed, a back-stack listener calls syncDrawerState, which
 * switches the toolbar between the drawer indicator and an up arrow depending on whether fragments
 * are stacked. A drawer choice is stored in pendingNavItemId and acted on in
 * drawerListener.onDrawerClosed, so the screen change or dialog comes after the drawer has closed.
 * Back, and home while the up arrow shows, first close an open drawer, then pop fragments, then
 * fall back to the default behavior.
 */
package app.navigation;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

import com.mellelio.animalsounds.R;
import com.mellelio.animalsounds.service.MusicService;
import com.mellelio.animalsounds.ui.ActivityTermsOfUse;

import app.util.PlayerManager;

public abstract class DrawerBaseActivity extends AppCompatActivity {

    /**
     * Set by subclasses; setTitle uses toolbar without a null check, so it must be assigned before
     * any title is set.
     */
    public Toolbar toolbar;
    /**
     * May stay null: every use in this class is guarded, so a screen without a drawer skips all
     * toggle handling.
     */
    public ActionBarDrawerToggle drawerToggle;
    /**
     * May be null; onBackPressed then skips the drawer check and goes straight to the fragment
     * back stack.
     */
    public DrawerLayout drawerLayout;

    /**
     * Read in onStart, which throws IllegalStateException while it is false.
     */
    public boolean toolbarInitialized;
    /**
     * Id of the drawer entry waiting for navigation; -1 means none, and onDrawerClosed acts only
     * on values of 0 or more.
     */
    public int pendingNavItemId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtains the shared PlayerManager with this activity as context before subclass setup
        // continues; the returned instance is not stored here.
        PlayerManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity's state has been restored, so syncState draws the indicator at
        // the drawer's restored open or closed position.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.sample_chooser_menu, menu);

        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Exit is checked first. It sends the EXIT action to MusicService through startService and
        // consumes the item; this activity is not finished here.
        if(itemId == R.id.action_exit) {

            Intent mStopIntent = new Intent(this, MusicService.class);
            mStopIntent.setAction("EXIT");
            startService(mStopIntent);
            return true;
        }

        if(drawerToggle != null) {
            // Home goes to the toggle only while its drawer indicator is enabled. Otherwise it
            // falls through to onBackPressed below.
            if(item.getItemId() == android.R.id.home && drawerToggle.isDrawerIndicatorEnabled()) {
                drawerToggle.onOptionsItemSelected(item);
                return true;
            }
        }

        // Reached for home when there is no toggle or its indicator is off, so the up arrow acts
        // like the back key.
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open drawer is closed first and consumes the press, then one fragment
        // is popped, and only with an empty stack does the default back action run. For example,
        // with the drawer closed and two stacked fragments, one press leaves one.
        if(drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
                return;
            }
        }

        // The back stack read here belongs to the platform FragmentManager from android.app.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            // reload the up indicator for the new configuration
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentManager fragmentManager = getFragmentManager();
        // Paired with onResume: the listener is removed while paused, so back-stack changes made
        // then do not call syncDrawerState.
        fragmentManager.removeOnBackStackChangedListener(backStackListener);
    }

    /**
     * The drawer indicator is on only when the fragment back stack is empty. With entries on the
     * stack, the toolbar shows the up arrow with no content description. For example, after one
     * fragment push the count is 1, so the indicator turns off.
     */
    public void syncDrawerState() {
        // Screens without a toggle have nothing to sync.
        if(drawerToggle == null) {
            return;
        }

        boolean drawerIndicatorEnabled = getFragmentManager().getBackStackEntryCount() == 0;

        // The drawable is swapped only when the wanted state differs from the toggle's own, which
        // then records the new state.
        // The description follows the drawer's state at this moment: close_content_drawer while it
        // is open, open_content_drawer while it is closed.
        drawerToggle.setDrawerIndicatorEnabled(drawerIndicatorEnabled);

        // The three action-bar flags are the inverse of the indicator: they turn the home/up
        // button on exactly when fragments are stacked.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(!drawerIndicatorEnabled);
            getSupportActionBar().setDisplayShowHomeEnabled(!drawerIndicatorEnabled);
            getSupportActionBar().setHomeButtonEnabled(!drawerIndicatorEnabled);
        }

        // Once the indicator is back on, syncState redraws the drawer icon at the drawer's current
        // slide position.
        if (drawerIndicatorEnabled) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fragmentManager = getFragmentManager();
        // Added on every resume and removed on every pause, so the same listener is never added
        // twice in a row.
        fragmentManager.addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The check runs on each start, so a subclass must set the flag during onCreate, before
        // the first onStart.
        if (!toolbarInitialized) {
            throw new IllegalStateException("You must run super.initializeToolbar at " +
                    "the end of your onCreate method");
        }
    }

    /**
     * Forwards drawer events to drawerToggle and runs the deferred navigation; it has an effect
     * only once it is registered on a DrawerLayout.
     */
    public final DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener () {
        // State changes are not used.
        @Override
        public void onDrawerStateChanged(int newState) {
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Forwarding the slide offset keeps the toggle icon animating along with the drawer.
            if (drawerToggle != null) {
                drawerToggle.onDrawerSlide(drawerView, slideOffset);
            }
        }

        // On opening, the toggle is moved to 1.0 and, while its indicator is enabled, given the
        // close_content_drawer description. The title becomes the app name.
        @Override
        public void onDrawerOpened(View drawerView) {
            if (drawerToggle != null) {
                drawerToggle.onDrawerOpened(drawerView);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.app_name);
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {

            // The toggle is told first, so its icon and description update before any navigation
            // starts.
            if (drawerToggle != null) {
                drawerToggle.onDrawerClosed(drawerView);
            }
            // Navigation for the chosen entry runs only after the drawer has closed. The entry is
            // then cleared, so a later close without a choice runs nothing.
            if(pendingNavItemId >= 0) {
                // The typeface is applied only in the about-dialog branch below.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "MetaPro-Medi.otf");
                Intent intent;
                // Ids that match no case start nothing.
                switch (pendingNavItemId) {
                    // These three entries open the same terms screen and differ only in the show
                    // extra: app_info, licence or activity_terms_of_use.
                    case R.id.nav_appinfo:
                        intent = new Intent(DrawerBaseActivity.this, ActivityTermsOfUse.class);
                        intent.putExtra("show", "app_info");
                        startActivity(intent);

                        break;

                    case R.id.action_licence:
                        intent = new Intent(DrawerBaseActivity.this, ActivityTermsOfUse.class);
                        intent.putExtra("show", "licence");
                        startActivity(intent);

                        break;

                    case R.id.action_privacy_policy:
                        intent = new Intent(DrawerBaseActivity.this, ActivityTermsOfUse.class);
                        intent.putExtra("show", "activity_terms_of_use");
                        startActivity(intent);

                        break;

                    case R.id.nav_builtBy:
                        // The about dialog gets the typeface on its three text fields and on its
                        // OK button; OK only dismisses the dialog.
                        final Dialog dialog = new Dialog(DrawerBaseActivity.this);
                        dialog.setContentView(R.layout.dialogue_about);

                        TextView nameTv = dialog.findViewById(R.id.name),
                                emailTv = dialog.findViewById(R.id.email_val),
                                mobileTv = dialog.findViewById(R.id.mobile_val);
                        final Button okButton = dialog.findViewById(R.id.bt_ok);

                        nameTv.setTypeface(typeface);
                        emailTv.setTypeface(typeface);
                        mobileTv.setTypeface(typeface);
                        okButton.setTypeface(typeface);

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();

                        break;

                    case R.id.action_rate_me:
                        // Opens a store page for this app, built from its own package name.
                        Intent mIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(mIntent);
                        break;

                    case R.id.action_more_app:
                        // The target address comes from the play_store_page string resource.
                        Intent moreApp = new Intent(Intent.ACTION_VIEW);
                        moreApp.setData(Uri.parse(getResources().getString(R.string.play_store_page)));
                        startActivity(moreApp);
                        break;

                    case R.id.action_contact_us:
                        // An email-type send (message/rfc822) addressed to contact_email, with
                        // share_subject as subject and an empty body, offered through a chooser.
                        Intent sendEmailActivity = new Intent(Intent.ACTION_SEND);
                        sendEmailActivity.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_email)});
                        sendEmailActivity.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                        sendEmailActivity.putExtra(Intent.EXTRA_TEXT, "");
                        sendEmailActivity.setType("message/rfc822");
                        startActivity(Intent.createChooser(sendEmailActivity, "Send Feedback Via"));
                        break;

                    case R.id.action_share:
                        // Any exception while building the text or starting the chooser is printed
                        // and not rethrown.
                        try
                        {
                            Intent mIntentShare = new Intent(Intent.ACTION_SEND);
                            mIntentShare.setType("text/plain");
                            mIntentShare.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
                            // The text is a greeting, then the share_message resource, a prompt
                            // line and the store link for this package, in that order.
                            String str = "\nHello Dears,\n\n";
                            str += getResources().getString(R.string.share_message) + "\n";
                            str = str + "\nPlease click the below link\n\n";
                            str = str + "https://play.google.com/store/apps/details?id=" + getPackageName();
                            mIntentShare.putExtra(Intent.EXTRA_TEXT, str);
                            startActivity(Intent.createChooser(mIntentShare, "choose one"));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                }
                pendingNavItemId = -1;
            }
        }

    };

    /**
     * Both overloads set the activity title and the toolbar's title, so toolbar must already be
     * assigned.
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        toolbar.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        toolbar.setTitle(title);
    }

    /**
     * Kept in a final field so that onPause removes the same instance that onResume added.
     */
    public final FragmentManager.OnBackStackChangedListener backStackListener =
            new FragmentManager.OnBackStackChangedListener() {
                public void onBackStackChanged() {
                    syncDrawerState();
                }
            };
}
