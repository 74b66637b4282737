/*
 * Shows the media catalogue from MusicService as a grid, with a bottom mini player and an optional
 * navigation drawer, and turns bundled ringtone assets into system sounds or contact ringtones.
 * The media browser connects in onStart and disconnects in onStop. Each loaded child list is
 * queued on the media controller and shown through a new MediaListAdapter, while
 * MediaControllerCallback keeps the title, icon and play button current. For sounds,
 * copyAssetAndScan copies an asset to a public folder and scans it, and the scan callback stores
 * scannedUri and calls setAsDefault. setAsDefault either sets a system default or opens a contact
 * picker (request 103), and onActivityResult writes that same scannedUri onto the chosen contact.
 * Permissions use request 102; the write-settings step is tracked by awaitingWriteSettings until
 * onResume.
 */
package com.mellelio.animalsounds.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.browser.ServiceBrowser;
import lib.audio.core.playback.library.MediaMetadataUtils;
import app.navigation.DrawerBaseActivity;
import app.navigation.NavigationItemListener;
import app.navigation.list.MediaListAdapter;
import app.util.AdsHelper;
import app.util.PlayerManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.mellelio.animalsounds.R;
import com.mellelio.animalsounds.service.MusicService;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * First screen for the home page of the application.
 */
public class ActivityLandingScreen extends DrawerBaseActivity {
    /**
     * Requested together under code 102 in onCreate. onRequestPermissionsResult reads grantResults
     * by position in this order, so index 0 is read storage and index 4 is record audio;
     * reordering changes which permission each check refers to.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.RECORD_AUDIO};

    public ImageView playButton;
    public TextView nameText;
    public CardView subPlayer;
    public RecyclerView recyclerView;
    public ServiceBrowser serviceBrowser;
    /**
     * Backing list for the grid, cleared and refilled on each onChildrenLoaded before a new
     * adapter is built over it.
     */
    public List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
    public MediaListAdapter adapter;
    public GridLayoutManager layoutManager;
    /**
     * Mirrors the last playback state reported by MediaControllerCallback; the play button uses it
     * to choose between pause and play.
     */
    public boolean isPlaying;
    public ImageView bottomIcon;
    public PlayerManager playerManager;
    public InterstitialAd interstitialAd;
    public TextView progressText;
    public Dialog progressDialog;
    /**
     * Absolute paths of the public Ringtones, Alarms and Notifications directories, set in
     * onCreate and again after permissions are granted; copyAssetAndScan and setAsDefault pick one
     * by purpose.
     */
    public String ringtonesPath, alarmsPath, notificationsPath;
    /**
     * Media id that playSelected plays and looks up; it must be set before the ad listener calls
     * playSelected.
     */
    public String currentMediaId;
    /**
     * Content URI of the most recently copied sound: first written by the scan callback, possibly
     * replaced by the MediaStore lookup in setAsDefault, then read by onActivityResult when a
     * contact is picked.
     */
    public Uri scannedUri = null;
    public Handler handler = new Handler();
    /**
     * Set when the write-settings screen is opened, so the next onResume records the current
     * default sound URIs once and clears it.
     */
    public boolean awaitingWriteSettings = false;
    // Loads the fullscreen ad when ads are enabled.
    public Runnable adLoader = new Runnable() {
        @Override
        public void run() {
            // When AdsHelper.shouldShowAd returns false nothing is loaded, and this runnable does
            // not call playSelected either.
            if (AdsHelper.shouldShowAd(ActivityLandingScreen.this)) {
                interstitialAd = new InterstitialAd(ActivityLandingScreen.this);
                interstitialAd.setAdUnitId(getString(R.string.fullScreen));
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
                // Every listener outcome leads to playback: a failed load dismisses the progress
                // dialog and plays at once, a loaded ad dismisses it and shows the ad, and closing
                // that ad plays. progressDialog must already exist from onCreate.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        playSelected();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        progressDialog.dismiss();
                        // AdsHelper.adDisplayed records whether an interstitial actually appeared,
                        // and is set before playback starts.
                        AdsHelper.adDisplayed = false;
                        playSelected();
                    }

                    @Override
                    public void onAdLoaded() {
                        progressDialog.dismiss();
                        AdsHelper.adDisplayed = true;
                        interstitialAd.show();
                    }
                });
            }

        }
    };

    /**
     * Copies a bundled ringtone asset to the public folder for its purpose and scans it.
     *
     * @param purpose  The purpose for which the asset has to be used.
     * @param filename The file name to use when saving a copy of the asset.
     */
    public void copyAssetAndScan(final int purpose, final String filename) {
        // TYPE_ALARM maps to the alarms folder, TYPE_NOTIFICATION to the notifications folder, and
        // any other purpose, including TYPE_RINGTONE and the contact case, to the ringtones
        // folder. setAsDefault repeats this mapping, so the two must stay in sync.
        String path = ringtonesPath;
        switch (purpose) {
            case RingtoneManager.TYPE_ALARM:
                path = alarmsPath;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                path = notificationsPath;
                break;
            default:
        }
        // Example: filename "cat.mp3" with TYPE_ALARM reads asset "ringtones/cat.mp3" and writes
        // alarmsPath + "/cat.mp3".
        final String absPath = path + "/" + filename;

        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = getAssets().open("ringtones/" + filename);
            out = new FileOutputStream(absPath);
            // Copies in 1024-byte chunks until read returns -1. Only the bytes actually read are
            // written, so a short final chunk is not padded.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            // On a copy failure the method returns before scanning, so setAsDefault is not reached
            // and scannedUri keeps its previous value.
            e.printStackTrace();
            Log.e("tag", "Failed to copy asset file: " + absPath, e);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("tag", "Failed to copy asset file: " + absPath, e);
            return;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The broadcast only asks the media scanner to look at the path; the explicit scanFile
        // call below is what delivers the content URI.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(absPath)));

        // The scan callback does not run on the UI thread. It stores the URI first and then posts
        // setAsDefault to the UI thread, so setAsDefault runs after scannedUri holds this file's
        // URI.
        MediaScannerConnection.scanFile(this, new String[]{absPath}, null,
                (path1, uri) -> {
                    Log.e("MediaScanWork", "file " + path1 + " was scanned seccessfully: " + uri);
                    scannedUri = uri;
                    runOnUiThread(() -> setAsDefault(purpose, filename));
                });
    }

    /**
     * Sets the given file as default ringtone, alarm or notification,
     * or lets the user pick a contact for it.
     *
     * @param purpose  The purpose for which the asset has to be used.
     * @param filename The file name of the asset.
     */

    public void setAsDefault(int purpose, String filename) {
        // Same purpose-to-folder mapping as copyAssetAndScan; the folder is used only when a new
        // MediaStore row has to be built.
        String path = ringtonesPath;
        switch (purpose) {
            case RingtoneManager.TYPE_ALARM:
                path = alarmsPath;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                path = notificationsPath;
                break;
            default:
        }

        // Look up the file in the media store
        ContentResolver res = getContentResolver();
        String[] projection = {MediaStore.Audio.Media._ID};
        // The lookup compares TITLE with the filename up to its first dot, as the insert below
        // stores it. A null cursor counts as zero rows.
        Cursor cursor = res.query(Uri.parse(AdsHelper.audioUriBase), projection,
                MediaStore.Audio.Media.TITLE + "=? ", new String[]{filename.split("\\.")[0]}, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }
        // When a title matches, scannedUri is replaced by the content URI of that row. Otherwise
        // the URI delivered by the scan callback is kept and used below.
        if (count > 0) {
            cursor.moveToFirst();
            // audioUriBase ends with "/" (built in onCreate), so appending the row _ID gives a
            // full item URI; for example, _ID "42" gives the external audio URI ending in "/42".
            scannedUri = Uri.parse(AdsHelper.audioUriBase + cursor.getString(0));
        } else {
            // Not in the media store yet: register it
            final String title = filename.split("\\.")[0];
            final File savedFile = new File(path, filename);
            final long timeSinceEpoch = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, savedFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.SIZE, savedFile.length());
            // DATE_ADDED is stored in seconds: the millisecond clock divided by 1000, then cast to
            // int.
            values.put(MediaStore.MediaColumns.DATE_ADDED, (int) (timeSinceEpoch / 1000));
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

            // Exactly one of the three type flags is set to true. The default label shares the
            // ringtone branch, so any purpose other than notification or alarm is marked as a
            // ringtone.
            switch (purpose) {
                case RingtoneManager.TYPE_RINGTONE:
                default:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    break;
            }

            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // The URI returned by insert is not kept, so in this branch scannedUri stays the one
            // from the scan callback.
            getContentResolver().insert(
                    MediaStore.Audio.Media.getContentUriForPath(savedFile.getAbsolutePath()),
                    values
            );
        }
        if (cursor != null) {
            cursor.close();
        }

        // The three standard types replace the system default, which needs write-settings access
        // (see onRequestPermissionsResult). Any other purpose opens a contact picker under code
        // 103, and onActivityResult then applies scannedUri to the picked contact.
        switch (purpose) {
            case RingtoneManager.TYPE_RINGTONE:
                RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_RINGTONE, scannedUri);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_NOTIFICATION, scannedUri);
                break;
            case RingtoneManager.TYPE_ALARM:
                RingtoneManager.setActualDefaultRingtoneUri(this,
                        RingtoneManager.TYPE_ALARM, scannedUri);
                break;
            default:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                startActivityForResult(intent, 103);
                break;
        }
        // Redraws the grid so items reflect the new default, if the list has been loaded.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


/**
 * Plays the selected item after fullscreen ( if selected ) ad completion.
 */


public final void playSelected() {
    // Searches the shared MediaMetadataUtils list for currentMediaId, ignoring case, and falls
    // back to position 0 when there is no match or the list is empty. Example: ids [a, b, c] with
    // currentMediaId "B" gives position 1, passed as the "position" extra of playFromMediaId.
    int correctedIndex = 0;
    List<MediaBrowserCompat.MediaItem> mItems = MediaMetadataUtils.mediaItems;
    for (int i = 0; i < mItems.size(); i++) {
        String mediaId = mItems.get(i).getDescription().getMediaId();
        if (mediaId != null) {
            if (mediaId.equalsIgnoreCase(currentMediaId)) {
                correctedIndex = i;
                break;
            }
        }
    }
    Bundle params = new Bundle();
    params.putInt("position", correctedIndex);
    serviceBrowser.getTransportControls().playFromMediaId(currentMediaId, params);
}

/**
 * ActivityLandingScreen activity creation event .
 *
 * @param savedInstanceState the bundle of saved instance of activity.
 */


@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_landing_screen);
    MobileAds.initialize(this);

    toolbar = findViewById(R.id.toolbar);
    // A toolbar with id toolbar is required and its absence throws. The drawer is optional: with
    // drawer_layout the nav_view is also required, and without it the toolbar is only set as the
    // action bar.
    if (toolbar == null) {
        throw new IllegalStateException("Layout is required to include a Toolbar with id "
                + "'toolbar'");
    }
    toolbar.inflateMenu(R.menu.sample_chooser_menu);
    drawerLayout = findViewById(R.id.drawer_layout);
    if (drawerLayout != null) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView == null) {
            throw new IllegalStateException("Layout requires a NavigationView "
                    + "with id 'nav_view'");
        }

        // Drawer toggle bound to the toolbar
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open_content_drawer, R.string.close_content_drawer);
        // Register the drawer listener on the layout
        if (drawerListener != null) {
            drawerLayout.addDrawerListener(drawerListener);
        }

        navigationView.setNavigationItemSelectedListener(
                new NavigationItemListener(this));

        setSupportActionBar(toolbar);
        // Sync runs after setSupportActionBar so the toggle shows the drawer's current open or
        // closed state.
        syncDrawerState();
    } else {
        setSupportActionBar(toolbar);
    }

    toolbarInitialized = true;
    toolbar.setVisibility(View.VISIBLE);


    // Untitled progress dialog reused by the ad listener, which dismisses it when loading ends
    // either way.
    progressDialog = new Dialog(this);
    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    progressDialog.setContentView(R.layout.dialog);
    progressText = progressDialog.findViewById(R.id.progressText);
    playerManager = PlayerManager.getInstance(this);
    // On API 23 and later, if any one of the five permissions is missing, all five are requested
    // under code 102. Older versions grant them at install time.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.WRITE_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED
                ) {
            requestPermissions(PERMISSIONS, 102);
        }
    }

    // Builds the base for audio item URIs: appending "1" to the external audio URI and cutting
    // after the last '/' leaves that URI with a trailing slash. setAsDefault appends row ids to
    // it.
    AdsHelper.audioUriBase = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1").toString();
    AdsHelper.audioUriBase = AdsHelper.audioUriBase.substring(0, AdsHelper.audioUriBase.lastIndexOf('/') + 1);

    // Paths are computed here so copyAssetAndScan and setAsDefault have folders even when no
    // permission request was needed.
    ringtonesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath();
    alarmsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getAbsolutePath();
    notificationsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath();

    // The browser is created here because onStart connects it, and onStart runs after onCreate.
    serviceBrowser = new MusicBrowser(this);
    serviceBrowser.setControllerCallback(new MediaControllerCallback());

    bottomIcon = findViewById(R.id.img_fm_icon_bottom);
    playButton = findViewById(R.id.playTrigger);
    nameText = findViewById(R.id.name);
    subPlayer = findViewById(R.id.sub_player);
    // Hidden until the first metadata arrives; onMetadataChanged then makes it visible.
    subPlayer.setVisibility(View.GONE);
    // The bottom player opens the fullscreen player for the same session.
    subPlayer.setOnClickListener(v -> startActivity(new Intent(this, ActivityFullscreen.class)));

    // Column count comes from the stored "span_count_stations" value, defaulting to a single
    // column.
    int columns = playerManager.preferences.getInt("span_count_stations", 1);

    recyclerView = findViewById(R.id.recyclerView);
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    layoutManager = new GridLayoutManager(this, columns);
    recyclerView.setLayoutManager(layoutManager);

    playButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // isPlaying changes only when the controller reports a new state, so taps made before
            // that update send the same command again.
            if (isPlaying) {
                serviceBrowser.getTransportControls().pause();
            } else {
                serviceBrowser.getTransportControls().play();
            }
        }
    });
    // The banner ad loads on every creation, independent of the interstitial in adLoader.
    AdView mAdView = findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);
}

/**
 * Handles the result of the runtime permission request.
 *
 * @param requestCode  code that identifies the permission being requested.
 * @param permissions  list of permissions that are being requested.
 * @param grantResults results of granting (or denying) the requested permissions.
 */
@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                       int[] grantResults) {
    // Only code 102 is handled. When all five permissions in PERMISSIONS order are granted the
    // folder paths are refreshed; otherwise the activity finishes.
    if (requestCode == 102) {

        if (grantResults.length > 0 && grantResults[0] ==
                PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                grantResults[2] == PackageManager.PERMISSION_GRANTED &&
                grantResults[3] == PackageManager.PERMISSION_GRANTED
                && grantResults[4] == PackageManager.PERMISSION_GRANTED
        ) {
            ringtonesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath();
            alarmsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getAbsolutePath();
            notificationsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath();
            // Without write-settings access the system settings page opens and
            // awaitingWriteSettings makes onResume record the defaults on return. With access,
            // they are recorded immediately.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                    && !Settings.System.canWrite(this)) {
                awaitingWriteSettings = true;
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            } else {
                RingtoneManager.getRingtone(this, Settings.System.DEFAULT_RINGTONE_URI);
                // Records the current default ringtone, notification and alarm URIs as strings
                // under their own keys, storing "" when a default is null. onResume writes the
                // same keys, so key names must match in both places.
                Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
                Uri notificationUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                Uri alarmUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM);
                SharedPreferences.Editor ringtoneEditor = playerManager.preferences.edit();
                ringtoneEditor.putString("currentRintoneUri", ringtoneUri == null ? "" : ringtoneUri.toString());
                ringtoneEditor.apply();
                SharedPreferences.Editor notificationEditor = playerManager.preferences.edit();
                notificationEditor.putString("currentNotificationUri", notificationUri == null ? "" : notificationUri.toString());
                notificationEditor.apply();
                SharedPreferences.Editor alarmEditor = playerManager.preferences.edit();
                alarmEditor.putString("currentAlarmUri", alarmUri == null ? "" : alarmUri.toString());
                alarmEditor.apply();
            }

        } else {
            finish();
        }
    }
}

@Override
public void onResume() {
    super.onResume();

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        // The flag is cleared first so later resumes do not repeat this. The saves below match
        // those in onRequestPermissionsResult.
        if (awaitingWriteSettings) {
            awaitingWriteSettings = false;
            RingtoneManager.getRingtone(this, Settings.System.DEFAULT_RINGTONE_URI);

            Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
            Uri notificationUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
            Uri alarmUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM);
            SharedPreferences.Editor ringtoneEditor = playerManager.preferences.edit();
            ringtoneEditor.putString("currentRintoneUri", ringtoneUri == null ? "" : ringtoneUri.toString());
            ringtoneEditor.apply();
            SharedPreferences.Editor notificationEditor = playerManager.preferences.edit();
            notificationEditor.putString("currentNotificationUri", notificationUri == null ? "" : notificationUri.toString());
            notificationEditor.apply();
            SharedPreferences.Editor alarmEditor = playerManager.preferences.edit();
            alarmEditor.putString("currentAlarmUri", alarmUri == null ? "" : alarmUri.toString());
            alarmEditor.apply();
        }
    }

}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // check whether the result is ok
    if (resultCode == RESULT_OK) {
        switch (requestCode) {
            case 103:
                try {
                    // getData() method will have the content Uri of the selected contact
                    Uri uri = data.getData();


                    // The last path segment of the picked contact's URI is also used as the
                    // RAW_CONTACT_ID value in the update below.
                    String rawContactId = uri.getLastPathSegment();
                    String[] projection = {
                            ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.Contacts.HAS_PHONE_NUMBER
                    };

                    // Queries the picked contact URI for its _ID and display name; the name is
                    // used only for the confirmation toast.
                    Cursor cursor = getContentResolver().query(
                            uri,
                            projection, //Which columns to return.
                            null,       //Columns for the "where" clause.
                            null,      //Values for the "where" clause.
                            null);      //Sort order.

                    cursor.moveToFirst();

                    int idIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                    int nameIndex = cursor
                            .getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);

                    String id = cursor.getString(idIndex);
                    String name = cursor.getString(nameIndex);

                    cursor.close();
                    // The update targets the contact URI built from _ID and sets CUSTOM_RINGTONE
                    // to scannedUri, which is the sound from the latest setAsDefault call.
                    Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
                    ContentValues values = new ContentValues();
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, scannedUri.toString());
                    getContentResolver().update(contactUri, values, null, null);
                    Toast.makeText(ActivityLandingScreen.this,
                            "Ringtone assigned to: " + name, Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Toast.makeText(ActivityLandingScreen.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }

                break;

            default:
        }
    }
}


@Override
public boolean onCreateOptionsMenu(Menu menu) {

    try {
        // The same menu is also inflated into the toolbar in onCreate.
        getMenuInflater().inflate(R.menu.sample_chooser_menu, menu);

    } catch (Exception e) {
        e.printStackTrace();
    }

    // Returning true lets the menu be shown.
    return true;
}

@Override
public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (intent.getAction() != null && intent.getAction().equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
        Bundle extras = intent.getExtras();
    }
}

@Override
public void onStart() {
    super.onStart();
    // Connects to MusicService each time the screen becomes visible; onChildrenLoaded and the
    // controller callback only fire while connected.
    serviceBrowser.connect();
}

@Override
public void onStop() {
    super.onStop();
    // Disconnects when the screen is hidden, pairing with the connect in onStart.
    serviceBrowser.disconnect();
}


// Receives callbacks from the MediaController and updates the title, icon and play button.
public class MediaControllerCallback extends MediaControllerCompat.Callback {


    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        // Null metadata is ignored, so the mini player keeps its last title and icon.
        if (metadata == null) {
            return;
        }
        String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        // The album art URI string is shown as the bottom icon, and the first metadata update
        // reveals the mini player.
        String path = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
        nameText.setText(title);
        bottomIcon.setImageURI(Uri.parse(path));
        subPlayer.setVisibility(View.VISIBLE);

    }

    @Override
    public void onSessionDestroyed() {

    }

    @Override
    public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {

    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {

        if (state == null) {
            return;
        }
        // PLAYING shows the pause icon. PAUSED, NONE and ERROR show the play icon, and ERROR also
        // shows a toast. STOPPED closes the activity, also removing its task on Lollipop and
        // later. Any other state leaves the button unchanged.
        switch (state.getState()) {
            case PlaybackStateCompat.STATE_PLAYING:
                playButton.setImageResource(R.drawable.ic_pause);
                isPlaying = true;
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                playButton.setImageResource(R.drawable.ic_play);
                isPlaying = false;
                break;
            case PlaybackStateCompat.STATE_NONE:
                playButton.setImageResource(R.drawable.ic_play);
                isPlaying = false;
                break;
            case PlaybackStateCompat.STATE_ERROR:
                playButton.setImageResource(R.drawable.ic_play);
                isPlaying = false;
                Toast.makeText(ActivityLandingScreen.this, "Unable to Reach Streaming server", Toast.LENGTH_LONG).show();
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
                break;

        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

/**
 * Binds ServiceBrowser to MusicService and fills the queue and grid whenever a child list arrives.
 */
public class MusicBrowser extends ServiceBrowser {

    public MusicBrowser(Context context) {
        super(context, MusicService.class);
    }

    @Override
    public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
        // Children can only be queued once the media controller exists, so a load before that
        // throws.
        if (mediaController == null) {
            throw new IllegalStateException("MediaController is null!");
        }
        // Each load adds every child to the controller's queue, including children queued by
        // earlier loads.
        for (MediaBrowserCompat.MediaItem item : children) {
            mediaController.addQueueItem(item.getDescription());
        }

        // The list is cleared and refilled, and a new adapter is built and set each time, so the
        // grid shows exactly the latest children.
        mediaItems.clear();
        mediaItems.addAll(children);
        adapter = new MediaListAdapter(mediaItems, ActivityLandingScreen.this);
        recyclerView.setAdapter(adapter);
    }


}
}
