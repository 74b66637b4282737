// Stands in for the Android device, which Robolectric lacks here: a framework controller's
// transport controls reach the callback of its token's session.
package device;

import android.media.session.MediaController;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaController.TransportControls.class)
public class DeviceTransportControls {

    @RealObject
    private MediaController.TransportControls controls;

    private DeviceMediaSession session() {
        MediaController controller = ReflectionHelpers.getField(controls, "this$0");
        return ((DeviceMediaController) Shadow.extract(controller)).session();
    }

    @Implementation
    protected void play() {
        // The call reaches the session object directly in this process, with no system service
        // between controller and session as on Android.
        session().dispatch(callback -> callback.onPlay());
    }

    @Implementation
    protected void pause() {
        session().dispatch(callback -> callback.onPause());
    }

    @Implementation
    protected void stop() {
        session().dispatch(callback -> callback.onStop());
    }

    @Implementation
    protected void skipToNext() {
        session().dispatch(callback -> callback.onSkipToNext());
    }

    @Implementation
    protected void skipToPrevious() {
        session().dispatch(callback -> callback.onSkipToPrevious());
    }

    @Implementation
    protected void playFromMediaId(String mediaId, Bundle extras) {
        session().dispatch(callback -> callback.onPlayFromMediaId(mediaId, extras));
    }
}
