/*
 * Tests the landing screen's navigation drawer and the text screen it opens. Each menu choice is
 * made with the drawer open, and the drawer's close animation is then run frame by frame. The
 * started activity is read only after the drawer has closed. The text screen test reads the same
 * asset the screen reads and compares the two.
 */
package com.mellelio.animalsounds;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.mellelio.animalsounds.ui.ActivityTermsOfUse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTestBase {

    /** Runs the drawer's animation frame by frame, as a device draws it. */
    private void drawFrames() {
        // 60 frames of 16 ms cover about 960 ms of animation, and computeScroll advances the
        // drawer one step per frame.
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            activity.drawerLayout.computeScroll();
        }
    }

    private Intent choose(int id) {
        // Opening without animation makes the drawer open at once, so only the close needs frames.
        activity.drawerLayout.openDrawer(Gravity.START, false);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(id, 0);
        drawFrames();
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        // Null when the choice started no activity, as for the about dialog.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real intent in EXTRA_INTENT; the assertion fails fast if the
        // choice wasn't wrapped.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void entriesOpenTheirScreensAfterTheDrawerCloses() throws Exception {
        launch();
        // One key per info entry, in the same order as infoIds.
        String[][] infos = {{"app_info"}, {"licence"}, {"activity_terms_of_use"}};
        int[] infoIds = {R.id.nav_appinfo, R.id.action_licence, R.id.action_privacy_policy};
        for (int i = 0; i < infoIds.length; i++) {
            Intent info = choose(infoIds[i]);
            assertEquals(ActivityTermsOfUse.class.getName(), info.getComponent().getClassName());
            assertEquals(infos[i][0], info.getStringExtra("show"));
        }

        // Built-by shows a dialog instead of starting an activity; its email field shows
        // contact_email, and OK dismisses it.
        assertEquals(null, choose(R.id.nav_builtBy));
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.contact_email), ((TextView) about.findViewById(R.id.email_val)).getText().toString());
        about.findViewById(R.id.bt_ok).performClick();
        assertFalse(about.isShowing());

        Intent rate = choose(R.id.action_rate_me);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate-me links to this package's store page; more-apps uses the play_store_page string as
        // its data.
        assertEquals("https://play.google.com/store/apps/details?id=com.mellelio.animalsounds", rate.getDataString());
        assertEquals(app.getString(R.string.play_store_page), choose(R.id.action_more_app).getDataString());

        // Mail and share both go through a chooser; mail is typed message/rfc822 with
        // contact_email as its first recipient.
        Intent mail = chosen(choose(R.id.action_contact_us));
        assertEquals("message/rfc822", mail.getType());
        assertEquals(app.getString(R.string.contact_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        Intent share = chosen(choose(R.id.action_share));
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.share_message)));

        // Closing the drawer without a choice must start nothing.
        activity.drawerLayout.openDrawer(Gravity.START, false);
        activity.drawerLayout.closeDrawers();
        drawFrames();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backClosesAnOpenDrawerFirst() throws Exception {
        launch();
        activity.drawerLayout.openDrawer(Gravity.START, false);
        // The first back press only closes the open drawer; the second, with the drawer closed,
        // finishes the activity.
        activity.onBackPressed();
        drawFrames();
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infoScreenShowsTheTextOfItsKey() throws Exception {
        for (String key : new String[]{"app_info", "licence", "activity_terms_of_use"}) {
            // setup runs create, start and resume, so the text is already loaded when it is read.
            ActivityTermsOfUse screen = Robolectric.buildActivity(ActivityTermsOfUse.class,
                    new Intent(app, ActivityTermsOfUse.class).putExtra("show", key)).setup().get();
            try (InputStream in = app.getAssets().open("texts/" + key + ".txt")) {
                String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                assertEquals(text, ((TextView) screen.findViewById(R.id.text)).getText().toString());
            }
            androidx.appcompat.widget.Toolbar toolbar = screen.findViewById(R.id.toolbar);
            // The test takes the toolbar's child at index 1 as its navigation button; clicking it
            // finishes the screen.
            toolbar.getChildAt(1).performClick();
            assertTrue(screen.isFinishing());
        }
    }
}
