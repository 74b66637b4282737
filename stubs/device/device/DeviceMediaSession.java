// Stands in for the Android device, which Robolectric lacks here: a framework media session keeps
// its callback, flags and metadata, and hands the metadata to the controllers of its token.
package device;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

@Implements(MediaSession.class)
public class DeviceMediaSession extends ShadowMediaSession {

    public static final Map<MediaSession.Token, DeviceMediaSession> SESSIONS = new HashMap<>();

    @RealObject
    private MediaSession session;
    private MediaSession.Callback callback;
    private Handler handler;
    long flags;
    MediaMetadata metadata;

    @Implementation
    protected void setCallback(MediaSession.Callback mCallback, Handler mHandler) {
        callback = mCallback;
        // Android falls back to a handler on the calling thread's looper when none is given, while
        // this stub always falls back to the main looper.
        handler = mHandler != null ? mHandler : new Handler(Looper.getMainLooper());
        SESSIONS.put(session.getSessionToken(), this);
    }

    @Implementation
    protected void setFlags(int mFlags) {
        // The flags are only kept here, where Android passes them on to the system's session
        // service.
        flags = mFlags;
    }

    @Implementation
    protected void setMetadata(MediaMetadata mMetadata) {
        metadata = mMetadata;
        for (DeviceMediaController controller : DeviceMediaController.CONTROLLERS) {
            if (controller.session() == this) {
                controller.executeOnMetadataChanged(mMetadata);
            }
        }
    }

    /** Runs a controller's call on the session's callback, later on its handler, as Android does. */
    void dispatch(Consumer<MediaSession.Callback> call) {
        handler.post(() -> {
            if (callback != null) {
                call.accept(callback);
            }
        });
    }

    public static void reset() {
        SESSIONS.clear();
    }
}
