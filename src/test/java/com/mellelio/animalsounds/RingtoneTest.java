/*
 * Checks the first row's popup and the delete button. The popup copies cat.wav into the public
 * Ringtones, Notifications or Alarms folder, gets the copy scanned into the media store, and makes
 * it a system default or a contact's ringtone. The delete button undoes all of this. Entries are
 * chosen by position: 0 ringtone, 1 contact, 2 notification, 3 alarm. Results are read from the
 * files, from activity.scannedUri, from RingtoneManager's defaults and from the insert, update and
 * delete statements that ShadowContentResolver records. The folders and the media store provider
 * come from Device.launch.
 */
package com.mellelio.animalsounds;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mellelio.animalsounds.ui.ActivityLandingScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingtoneTest extends AppTestBase {

    private ShadowContentResolver resolver() {
        return shadowOf(app.getContentResolver());
    }

    /** Opens the first row's popup and chooses the entry at the given position. */
    private void choose(int position) {
        row(0).settingsButton.performClick();
        // Robolectric keeps the latest popup window, and the list of entries is dug out of its
        // content view.
        ListView list = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        // The child must already exist in the list, since getChildAt only returns views the list
        // has created. The idle after the click lets the scanner's posted callback arrive.
        list.performItemClick(list.getChildAt(position), position, position);
        idle(0);
    }

    /**
     * Follows only the first child at each level. A chain without a ListView ends in a cast or
     * null failure.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        return findList(((ViewGroup) view).getChildAt(0));
    }

    private String defaultOf(int type) {
        // String.valueOf turns a missing default into the text "null", which
        // failedCopySetsNoDefault compares against.
        return String.valueOf(RingtoneManager.getActualDefaultRingtoneUri(app, type));
    }

    @Test
    public void eachChoiceCopiesTheSoundAndSetsThatDefault() throws Exception {
        launch();
        // Each row holds the popup position, the destination folder, and the RingtoneManager type
        // whose default should become the copy.
        Object[][] choices = {
                {0, activity.ringtonesPath, RingtoneManager.TYPE_RINGTONE},
                {2, activity.notificationsPath, RingtoneManager.TYPE_NOTIFICATION},
                {3, activity.alarmsPath, RingtoneManager.TYPE_ALARM}};
        for (Object[] choice : choices) {
            choose((Integer) choice[0]);
            File copy = new File((String) choice[1], "cat.wav");
            assertTrue(copy.length() > 0);
            // The URI comes from DeviceMediaScanner's media store insert for the copy, which makes
            // it a content URI.
            assertEquals("content", activity.scannedUri.getScheme());
            assertEquals(activity.scannedUri.toString(), defaultOf((Integer) choice[2]));
        }
        // After any copy, the row offers delete.
        assertEquals(View.VISIBLE, row(0).deleteButton.getVisibility());
    }

    @Test
    public void titleAlreadyInTheMediaStoreIsNotRegisteredAgain() throws Exception {
        launch();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, "/storage/Ringtones/cat.wav");
        values.put(MediaStore.Audio.Media.TITLE, "cat");
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
        // A row titled cat exists before the choice, and the assertion below expects it as row 1
        // of the media store.
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        choose(0);
        // DeviceMediaScanner's inserts never carry IS_MUSIC, so an insert with that key could only
        // be the app registering the sound itself. None appears.
        assertTrue(resolver().getInsertStatements().stream()
                .noneMatch(insert -> insert.getContentValues().containsKey(MediaStore.Audio.Media.IS_MUSIC)));
        // The ringtone points at the row that was already there.
        assertEquals("content://media/external/audio/media/1", defaultOf(RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void failedCopySetsNoDefault() throws Exception {
        launch();
        // Removing the empty Ringtones folder that Device.launch made causes the copy to fail, so
        // nothing is scanned and no default is written.
        assertTrue(new File(activity.ringtonesPath).delete());
        choose(0);
        assertEquals(null, activity.scannedUri);
        assertEquals("null", defaultOf(RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void contactRingtoneGoesToThePickedContact() throws Exception {
        launch();
        choose(1);
        // Even for a contact, the sound is first copied to the Ringtones folder, and then the
        // contact picker is started.
        assertTrue(new File(activity.ringtonesPath, "cat.wav").exists());
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, pick.getType());

        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // The cursor answers the app's query for contact 7 with the name Ann and a phone number.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER));
        cursor.setResults(new Object[][]{{"7", "Ann", "1"}});
        resolver().setCursor(contact, cursor);
        // Delivers the picker's result with the chosen contact URI, as if the user had picked Ann.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));

        ShadowContentResolver.UpdateStatement update = resolver().getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        assertEquals(activity.scannedUri.toString(), update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals("Ringtone assigned to: Ann", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheCopiesAndRestoresTheSavedDefaults() throws Exception {
        // The defaults are written before the screen starts, so the app can save them before it
        // changes any. The delete is expected to put all three back.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/2");
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, "content://media/internal/audio/media/3");
        // Starts the screen through Device itself, grants every permission, and replays the answer
        // to request 102 with everything granted.
        activity = (ActivityLandingScreen) Device.launch().get();
        Device.grantAll();
        int[] granted = new int[5];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(102, ActivityLandingScreen.PERMISSIONS, granted);
        // The rows exist only once the adapter is set. idleUntil gives up silently after 5 s.
        Device.idleUntil(() -> activity.adapter != null);
        // A ringtone copy and then an alarm copy of the same sound are both in place before the
        // delete.
        choose(0);
        choose(3);
        assertEquals(View.VISIBLE, row(0).deleteButton.getVisibility());

        click(row(0).deleteButton, 0);
        assertFalse(new File(activity.ringtonesPath, "cat.wav").exists());
        assertFalse(new File(activity.alarmsPath, "cat.wav").exists());
        // The media store rows are deleted by title, so every row titled cat goes, not only this
        // copy's.
        assertEquals("title=\"cat\"", resolver().getDeleteStatements().get(0).getWhere());
        assertEquals("content://media/internal/audio/media/1", defaultOf(RingtoneManager.TYPE_RINGTONE));
        // The notification default comes back too, though no notification copy was made here.
        assertEquals("content://media/internal/audio/media/2", defaultOf(RingtoneManager.TYPE_NOTIFICATION));
        assertEquals("content://media/internal/audio/media/3", defaultOf(RingtoneManager.TYPE_ALARM));
        assertEquals(View.GONE, row(0).deleteButton.getVisibility());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteWithNoSavedDefaultsLeavesTheSystemDefaults() throws Exception {
        launch();
        choose(3);
        // No defaults were saved before the choice, so the delete must leave this later ringtone
        // default alone.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, "content://media/internal/audio/media/1");
        click(row(0).deleteButton, 0);
        assertFalse(new File(activity.alarmsPath, "cat.wav").exists());
        assertEquals("content://media/internal/audio/media/1", defaultOf(RingtoneManager.TYPE_RINGTONE));
    }
}
