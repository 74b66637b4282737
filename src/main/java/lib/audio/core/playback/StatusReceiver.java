/*
 * Reads the media_connection_status extra of each broadcast and writes one log line; it changes no
 * state.
 */
package lib.audio.core.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mellelio.animalsounds.service.MusicService;

/**
 * Logs whether a car connected or disconnected. The service's car mode is read once at its
 * creation and is left as it is here.
 */
public class StatusReceiver extends BroadcastReceiver {

    public final MusicService service;

    public StatusReceiver(MusicService mService) {
        service = mService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String status = intent.getStringExtra("media_connection_status");
        // Any other status, including a missing extra, is logged as a disconnect; calling equals
        // on the literal can't fail on null.
        boolean connected = "media_connected".equals(status);
        Log.i("StatusReceiver", connected ? "Car connected" : "Car disconnected");
    }
}
