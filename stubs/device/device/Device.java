// Stands in for the Android device, which Robolectric lacks here: it starts the app as a device
// does (a fresh device with its public sound folders and media store, the app's content
// providers, then the manifest's launcher activity through MAIN/LAUNCHER) and
// gives MediaPlayer a playable source for any sound.
package device;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class Device {

    /** How long every sound plays. */
    public static final int SOUND_MS = 1000;

    private Device() {
    }

    public static ActivityController<? extends Activity> launch() throws Exception {
        DeviceContext.reset();
        DeviceMediaSession.reset();
        DeviceMediaController.reset();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        for (ProviderInfo provider : packageManager.getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        for (String folder : new String[]{Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS,
                Environment.DIRECTORY_ALARMS}) {
            Environment.getExternalStoragePublicDirectory(folder).mkdirs();
        }
        // Every source gets a 1000 ms duration and no preparation delay, whatever file it names.
        // On a device, MediaPlayer takes the file's own length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo launcher = packageManager.resolveActivity(main, 0).activityInfo;
        main.setClassName(launcher.packageName, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), main).setup();
    }

    /** Grants every permission that the manifest asks for, as a user who allows them all. */
    public static void grantAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Lets the main thread's clock run with real time, 10 ms at a time, until done (5 s at most). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Unlike on a device, time moves here only as this loop advances the looper's clock. If
        // done never turns true, the 500 rounds end without any error.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
