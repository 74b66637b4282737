package app.navigation.list;

import android.view.View;

import c.b.p.p0;

import com.mellelio.animalsounds.R;

import java.io.File;

public class RingtoneMenuListener implements View.OnClickListener {

    public final MediaListAdapter adapter;
    public final MediaListAdapter.ItemViewHolder holder;
    public final File musicFile;
    public final String fileName;
    public final File otherFile;
    public final File altFile;

    /**
     * Builds a popup with four entries, with ids 1 to 4 in the order added, anchored to this row's
     * settings button.
     */
    @Override
    public void onClick(View v) {
        c.b.o.c_2 mWrapper = new c.b.o.c_2(adapter.activity, R.style.CustomPopupTheme);
        p0 popup = new p0(mWrapper, holder.settingsButton);
        popup.a_4.add(0, 1, 0, "Ringtone");
        popup.a_4.add(1, 2, 1, "Contact Ringtone");
        popup.a_4.add(2, 3, 2, "SMS/Notification");
        popup.a_4.add(3, 4, 3, "Alarm");

        popup.d = new p0.b_2() {};

        // show the popup anchored to the settings button
        if (!popup.c_4.d()) {
            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
        }
    }

    /**
     * Keeps the row's files and name alongside the adapter and holder.
     */
    public RingtoneMenuListener(MediaListAdapter mAdapter, MediaListAdapter.ItemViewHolder mHolder, File mMusicFile, String mFileName, File mOtherFile, File mAltFile) {
        adapter = mAdapter;
        holder = mHolder;

        musicFile = mMusicFile;
        fileName = mFileName;

        otherFile = mOtherFile;
        altFile = mAltFile;
    }
}
