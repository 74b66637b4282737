// Stands in for the Android device, which Robolectric lacks here: the media scanner reports each
// scanned path with a content URI of its own, later on the main thread.
package device;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@Implements(MediaScannerConnection.class)
public class DeviceMediaScanner extends ShadowMediaScannerConnection {

    private static long lastId;

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        for (String path : paths) {
            long id = ++lastId;
            new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path,
                    ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(path), id)));
        }
    }

    public static void reset() {
        lastId = 0;
    }
}
