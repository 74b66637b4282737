/*
 * Handles a row's delete button. It removes the sound's saved copies from the ringtone, alarm and
 * notification folders. If at least one copy was removed, it deletes media-store rows whose title
 * matches the name, reapplies the default tone URIs kept in preferences and hides the button, and
 * it shows a toast only when rows were deleted.
 */
package app.navigation.list;

import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import app.util.AdsHelper;

public class DeleteClickListener implements View.OnClickListener {

    public final MediaListAdapter adapter;
    public final File ringtoneFile, alarmFile, notificationFile;
    public final String fileName;
    public final MediaListAdapter.ItemViewHolder holder;

    @Override
    public void onClick(View v) {
        // All three deletes run, each on its own line, so a missing file in one folder does not
        // skip the others; delete returns false for a file that was not there.
        boolean ringtoneDeleted = ringtoneFile.delete();
        boolean alarmDeleted = alarmFile.delete();
        boolean notificationDeleted = notificationFile.delete();

        if(ringtoneDeleted || alarmDeleted || notificationDeleted) {
            // The title is the name before its first dot, trimmed: "dog.mp3" gives title="dog" in
            // the where clause, and a name without a dot is used whole.
            String[] nameSet = fileName.split("\\.");
            StringBuilder whereClause = new StringBuilder();
            whereClause.append("title")
                    .append("=\"")
                    .append(nameSet[0].trim())
                    .append("\"");
            int deletedRows = adapter.activity.getContentResolver().delete(Uri.parse(AdsHelper.audioUriBase),
                    whereClause.toString(), null);

            String ringtoneUri = adapter.playerManager.preferences.getString("currentRintoneUri", ""),
                    notificationUri = adapter.playerManager.preferences.getString("currentNotificationUri", ""),
                    alarmUri = adapter.playerManager.preferences.getString("currentAlarmUri", "");

            // Reapplies the ringtone, notification and alarm URIs stored in prefs under the three
            // keys above. A default stored empty, or not at all, is left as it is.
            if (!ringtoneUri.isEmpty()) {
                RingtoneManager.setActualDefaultRingtoneUri(adapter.activity, RingtoneManager.TYPE_RINGTONE, Uri.parse(ringtoneUri));
            }
            if (!notificationUri.isEmpty()) {
                RingtoneManager.setActualDefaultRingtoneUri(adapter.activity, RingtoneManager.TYPE_NOTIFICATION, Uri.parse(notificationUri));
            }
            if (!alarmUri.isEmpty()) {
                RingtoneManager.setActualDefaultRingtoneUri(adapter.activity, RingtoneManager.TYPE_ALARM, Uri.parse(alarmUri));
            }

            // The button is hidden whenever a file was removed, even if no media-store row
            // matched.
            holder.deleteButton.setVisibility(View.GONE);
            if(deletedRows > 0) {
                Toast.makeText(adapter.activity, "Success", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public DeleteClickListener(MediaListAdapter mAdapter, File mRingtoneFile, File mAlarmFile, File mNotificationFile,
                        String mFileName, MediaListAdapter.ItemViewHolder mHolder) {
        adapter = mAdapter;

        ringtoneFile = mRingtoneFile;
        alarmFile = mAlarmFile;
        notificationFile = mNotificationFile;

        fileName = mFileName;
        holder = mHolder;
    }
}
