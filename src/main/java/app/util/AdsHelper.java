/*
 * Static flags and helpers shared across the app; shouldShowAd asks ConnectivityManager for the
 * active network each time it is called.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether ads may be shown, whether the fullscreen ad was shown, and the media store's audio URI.
 */
public class AdsHelper {

    public static boolean adDisplayed;
    public static String audioUriBase;

    /**
     * Ads may be shown only while the device has a network connection.
     */
    public static boolean shouldShowAd(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network at all counts as offline, the same as a network that is not connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
