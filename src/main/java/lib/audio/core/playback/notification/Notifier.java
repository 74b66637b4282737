/*
 * Creates the notification channel once per Notifier. Each call to build makes a fresh media-style
 * notification from the service's current metadata and session token.
 */
package lib.audio.core.playback.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;

import androidx.core.app.NotificationCompat;

import com.mellelio.animalsounds.R;
import com.mellelio.animalsounds.service.MusicService;
import com.mellelio.animalsounds.ui.ActivityLandingScreen;

/**
 * The playback notification: the current sound's title and the session, a tap opens the landing
 * screen, and its one action sends STOP to MusicService.
 */
public class Notifier {

    public static final int NOTIFICATION_ID = 412;
    public static final String CHANNEL_ID = "playback";

    public final MusicService service;

    public Notifier(MusicService mService) {
        service = mService;
        // Channels exist only from API level O on; low importance keeps the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public Notification build() {
        // Null before any sound was chosen, which leaves the notification without a title.
        MediaMetadataCompat metadata = service.sessionCallback.currentMetadata;
        // Request codes 0 and 1 keep the two PendingIntents apart; FLAG_UPDATE_CURRENT updates a
        // matching existing one instead of making another.
        PendingIntent open = PendingIntent.getActivity(service, 0,
                new Intent(service, ActivityLandingScreen.class), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent stop = PendingIntent.getService(service, 1,
                new Intent(service, MusicService.class).setAction("STOP"), PendingIntent.FLAG_UPDATE_CURRENT);
        // Index 0 in the compact view is the Stop action, the only action added; public visibility
        // shows the full content on the lock screen.
        return new NotificationCompat.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(metadata == null ? null : metadata.getDescription().getTitle())
                .setContentIntent(open)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop", stop)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(service.getSessionToken())
                        .setShowActionsInCompactView(0))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();
    }
}
