/*
 * Subclasses supply onChildrenLoaded and, through setControllerCallback, a controller callback,
 * and the fields mediaController and controllerCallback are shared by connect, the connection
 * callback and disconnect. Calls must come in order: setControllerCallback, then connect, then
 * getTransportControls once connected, and finally disconnect. disconnect undoes the connection in
 * reverse: it unregisters the callback, then unsubscribes from the root, then disconnects.
 */
package app.browser;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;

import java.util.List;

/**
 * Joins a screen to a media browser service: once connected it makes the media controller from
 * the session token, registers the controller callback and hands it the current metadata and
 * state, and subscribes to the browser's root, whose children go to onChildrenLoaded.
 */
public abstract class ServiceBrowser {

    public final Context context;
    public final MediaBrowserCompat mediaBrowser;
    /**
     * Null until onConnected builds it, and null again after disconnect or after a failed session
     * lookup.
     */
    public MediaControllerCompat mediaController;
    public MediaControllerCompat.Callback controllerCallback;

    public ServiceBrowser(Context mContext, Class<? extends Service> serviceClass) {
        context = mContext;
        mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, serviceClass),
                new ConnectionCallback(), null);
    }

    public abstract void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children);

    public void setControllerCallback(MediaControllerCompat.Callback callback) {
        controllerCallback = callback;
    }

    /**
     * Valid only between onConnected and disconnect; at other times mediaController is null and
     * this call throws.
     */
    public MediaControllerCompat.TransportControls getTransportControls() {
        return mediaController.getTransportControls();
    }

    public void connect() {
        mediaBrowser.connect();
    }

    public void disconnect() {
        if (mediaController != null) {
            mediaController.unregisterCallback(controllerCallback);
            mediaController = null;
        }
        // getRoot needs a live connection, so a disconnect before the connection finished skips
        // the unsubscribe.
        if (mediaBrowser.isConnected()) {
            mediaBrowser.unsubscribe(mediaBrowser.getRoot());
        }
        mediaBrowser.disconnect();
    }

    public class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            try {
                mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
            } catch (RemoteException e) {
                // When the session can't be reached, nothing is registered or subscribed and
                // mediaController stays null.
                Log.e("ServiceBrowser", "Failed to reach the media session", e);
                return;
            }
            mediaController.registerCallback(controllerCallback);
            // The callback gets the present metadata and state directly, so the screen starts in
            // step with the session and not only at its next change; controllerCallback must
            // therefore be set before connect.
            controllerCallback.onMetadataChanged(mediaController.getMetadata());
            controllerCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
            // Subscribing last means children can only arrive after the controller exists.
            mediaBrowser.subscribe(mediaBrowser.getRoot(), new SubscriptionCallback());
        }
    }

    public class SubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback {
        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            // Forwards to the outer abstract method, so subclasses implement only that one and
            // never see the subscription callback.
            ServiceBrowser.this.onChildrenLoaded(parentId, children);
        }
    }
}
