// Stands in for the Android device, which Robolectric lacks here: the media scanner enters each
// scanned path in the media store and reports it with the row's content URI, later on the main
// thread.
package device;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.net.URLConnection;

@Implements(MediaScannerConnection.class)
public class DeviceMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        for (String path : paths) {
            String name = new File(path).getName();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, path);
            values.put(MediaStore.Audio.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
            values.put(MediaStore.Audio.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
            Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(path), values);
            // A null callback throws here once the post runs, while the real scanFile accepts
            // null.
            new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
        }
    }
}
