/*
 * Handles a row's settings button by showing a themed popup menu with four uses for the sound:
 * Ringtone, Contact Ringtone, SMS/Notification and Alarm. The chosen menu id is turned into a
 * purpose value and passed, with the file name, to the activity's copyAssetAndScan. Nothing in
 * this class writes files.
 */
package app.navigation.list;

import android.media.RingtoneManager;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.mellelio.animalsounds.R;

import java.io.File;

public class RingtoneMenuListener implements View.OnClickListener {

    public final MediaListAdapter adapter;
    public final MediaListAdapter.ItemViewHolder holder;
    public final File ringtoneFile;
    public final String fileName;
    public final File notificationFile;
    public final File alarmFile;

    @Override
    public void onClick(View v) {
        // Wrapping the activity in CustomPopupTheme styles the popup without changing the
        // activity's own theme.
        ContextThemeWrapper mWrapper = new ContextThemeWrapper(adapter.activity, R.style.CustomPopupTheme);
        PopupMenu popup = new PopupMenu(mWrapper, holder.settingsButton);
        // Each add takes group, id, order and title; ids 1 to 4 are what the click handler
        // switches on, and the order values keep the listed sequence.
        popup.getMenu().add(0, 1, 0, "Ringtone");
        popup.getMenu().add(1, 2, 1, "Contact Ringtone");
        popup.getMenu().add(2, 3, 2, "SMS/Notification");
        popup.getMenu().add(3, 4, 3, "Alarm");

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The ids are not RingtoneManager types: Contact Ringtone (2) gets a purpose
                // outside the three types, which setAsDefault answers with the contact picker.
                int purpose = 0;
                switch (item.getItemId()) {
                    case 1:
                        purpose = RingtoneManager.TYPE_RINGTONE;
                        break;
                    case 3:
                        purpose = RingtoneManager.TYPE_NOTIFICATION;
                        break;
                    case 4:
                        purpose = RingtoneManager.TYPE_ALARM;
                        break;
                    default:
                }
                // For example, choosing Alarm (id 4) passes TYPE_ALARM; returning true marks the
                // click as handled.
                adapter.activity.copyAssetAndScan(purpose, fileName);
                return true;
            }
        });

        // show the popup anchored to the settings button
        popup.show();
    }

    public RingtoneMenuListener(MediaListAdapter mAdapter, MediaListAdapter.ItemViewHolder mHolder, File mRingtoneFile, String mFileName, File mNotificationFile, File mAlarmFile) {
        adapter = mAdapter;
        holder = mHolder;

        ringtoneFile = mRingtoneFile;
        fileName = mFileName;

        notificationFile = mNotificationFile;
        alarmFile = mAlarmFile;
    }
}
