// Stands in for the Android device, which Robolectric lacks here: a framework media controller
// reads the flags and metadata of its token's session and sends its commands there.
package device;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;

import java.util.ArrayList;
import java.util.List;

@Implements(MediaController.class)
public class DeviceMediaController extends ShadowMediaController {

    public static final List<DeviceMediaController> CONTROLLERS = new ArrayList<>();

    @RealObject
    private MediaController controller;

    @Implementation
    @Override
    protected void __constructor__(Context context, MediaSession.Token token) {
        super.__constructor__(context, token);
        CONTROLLERS.add(this);
    }

    DeviceMediaSession session() {
        return DeviceMediaSession.SESSIONS.get(controller.getSessionToken());
    }

    @Implementation
    protected long getFlags() {
        return session().flags;
    }

    @Implementation
    @Override
    protected MediaMetadata getMetadata() {
        return session().metadata;
    }

    @Implementation
    protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
        // The command reaches the session's callbacks by a direct call through dispatch, not over
        // a binder as with the framework controller.
        session().dispatch(callback -> callback.onCommand(command, args, cb));
    }

    public static void reset() {
        CONTROLLERS.clear();
    }
}
