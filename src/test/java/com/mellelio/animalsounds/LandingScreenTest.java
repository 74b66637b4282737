/*
 * Tests the landing screen's list, its title filter and its permission flow. A launch with grants
 * shows four rows, checked by name and by the center pixel of each image. The filter test
 * publishes results and waits for the row count to change. The permission tests launch without
 * grants and set the system sound defaults. They then feed onRequestPermissionsResult and check
 * that the screen closes, saves the defaults, or first sends the user to the write-settings
 * screen.
 */
package com.mellelio.animalsounds;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.provider.Settings;
import android.widget.Filter;
import android.widget.ImageView;

import com.mellelio.animalsounds.ui.ActivityLandingScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest extends AppTestBase {

    @Test
    public void startListsTheBundledSoundsWithTheirImages() throws Exception {
        launch();
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.drawerLayout);
        // Four bundled sounds are listed in the order cat, cow, dog, lion; colors holds the
        // expected center pixel of each image.
        assertEquals(4, activity.adapter.getItemCount());
        String[] names = {"cat", "cow", "dog", "lion"};
        int[] colors = {0xFFF9A825, 0xFF6D4C41, 0xFF00897B, 0xFFD84315};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], row(i).nameText.getText().toString());
            ImageView icon = row(i).fmIcon;
            // The image may still change after the row binds, so the loop idles until the center
            // leaves 0xFF9E9E9E before comparing.
            Device.idleUntil(() -> centerOf(icon) != 0xFF9E9E9E);
            assertEquals(colors[i], centerOf(icon));
        }
    }

    private static int centerOf(ImageView view) {
        // Expects a BitmapDrawable; for a 100 by 100 image it reads pixel (50, 50).
        Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    @Test
    public void filterNarrowsTheRowsByTitle() throws Exception {
        launch();
        // The worker thread's filtering leaves the shown rows alone until its result is published.
        Filter filter = activity.adapter.getFilter();
        Method performFiltering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        performFiltering.setAccessible(true);
        performFiltering.invoke(filter, "IO");
        assertEquals(4, activity.adapter.getItemCount());

        // Matching ignores case and finds substrings, so "IO" matches only lion.
        filter.filter("IO");
        Device.idleUntil(() -> activity.adapter.getItemCount() != 4);
        assertEquals(1, activity.adapter.getItemCount());
        assertEquals("lion", row(0).nameText.getText().toString());

        // A query matching nothing empties the list, and an empty query restores all four rows.
        activity.adapter.getFilter().filter("zebra");
        Device.idleUntil(() -> activity.adapter.getItemCount() != 1);
        assertEquals(0, activity.adapter.getItemCount());

        activity.adapter.getFilter().filter("");
        Device.idleUntil(() -> activity.adapter.getItemCount() != 0);
        assertEquals(4, activity.adapter.getItemCount());
    }

    private ActivityLandingScreen launchAskingPermissions() throws Exception {
        controller = Device.launch();
        activity = (ActivityLandingScreen) controller.get();
        // Without Device.grantAll the screen asks at once, with request code 102 for five
        // permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertEquals(5, request.requestedPermissions.length);
        // The defaults are written after the request and before its answer, so the values present
        // when the answer arrives are the ones checked as saved.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        // A silent notification default has no URI.
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, null);
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, "content://media/internal/audio/media/3");
        return activity;
    }

    private static int[] results(int result) {
        // One result per requested permission, all equal.
        return new int[]{result, result, result, result, result};
    }

    @Test
    public void refusedPermissionClosesTheScreen() throws Exception {
        launchAskingPermissions();
        int[] results = results(PackageManager.PERMISSION_GRANTED);
        // Denying only the last permission is enough to finish the screen.
        results[4] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(102, ActivityLandingScreen.PERMISSIONS, results);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedPermissionsSaveTheCurrentDefaults() throws Exception {
        launchAskingPermissions();
        // With write-settings allowed, the granted answer saves the defaults at once.
        assertTrue(Settings.System.canWrite(activity));
        activity.onRequestPermissionsResult(102, ActivityLandingScreen.PERMISSIONS, results(PackageManager.PERMISSION_GRANTED));
        assertFalse(activity.isFinishing());
        assertEquals("content://media/internal/audio/media/1",
                activity.playerManager.preferences.getString("currentRintoneUri", null));
        // The null notification setting is saved as an empty string, not left absent.
        assertEquals("", activity.playerManager.preferences.getString("currentNotificationUri", null));
        assertEquals("content://media/internal/audio/media/3",
                activity.playerManager.preferences.getString("currentAlarmUri", null));
    }

    @Test
    public void writeSettingsScreenComesFirstAndDefaultsAreSavedOnReturn() throws Exception {
        launchAskingPermissions();
        // Setting this app op to MODE_ERRORED makes canWrite return false.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(Settings.System.canWrite(activity));
        activity.onRequestPermissionsResult(102, ActivityLandingScreen.PERMISSIONS, results(PackageManager.PERMISSION_GRANTED));
        // With write-settings refused, the grant opens the system settings page for this package
        // and saves nothing yet.
        Intent writeSettings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());
        assertEquals("package:com.mellelio.animalsounds", writeSettings.getDataString());
        assertNull(activity.playerManager.preferences.getString("currentRintoneUri", null));

        // Returning through pause and resume saves the defaults; the alarm key is checked as a
        // sample.
        controller.pause().resume();
        assertEquals("content://media/internal/audio/media/3",
                activity.playerManager.preferences.getString("currentAlarmUri", null));
    }
}
