/*
 * Tests SetRingtoneService end to end against a recording media-store provider. Each test sends
 * the service an intent with an AudioItem, a folder and a ringtone type, idles every looper, and
 * reads the action of the last broadcast. It then checks the default uri that RingtoneManager
 * reports, the ContentValues the service inserted and the bytes it wrote through that row's uri.
 */
package fr.eldedex.corancomplet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaStoreProvider media;

    /** Stands in for the media store: keeps the inserted rows, each with the bytes written to it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Parallel lists: the row with id n is at index n - 1 in both rows and files.
         */
        final List<ContentValues> rows = new ArrayList<>();
        final List<ByteArrayOutputStream> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            files.add(new ByteArrayOutputStream());
            // Ids count from 1, because the size is read after the add: the first insert gets id
            // 1, the second id 2.
            Uri row = ContentUris.withAppendedId(uri, rows.size());
            // Registering the stream makes a later openOutputStream on this row uri write into
            // files, where bytes() can read it back.
            shadowOf(getContext().getContentResolver()).registerOutputStream(row, files.get(rows.size() - 1));
            return row;
        }
        @Override public String getType(Uri uri) { return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE); }
        /**
         * An id of 0, or one above the number of inserts, throws IndexOutOfBoundsException here.
         */
        ContentValues row(Uri uri) { return rows.get((int) ContentUris.parseId(uri) - 1); }
        byte[] bytes(Uri uri) { return files.get((int) ContentUris.parseId(uri) - 1).toByteArray(); }
        /**
         * Nothing is read back through query, update or delete; these return null or 0.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
    }

    @Before
    public void registerMediaStore() {
        ProviderInfo info = new ProviderInfo();
        // RingtoneManager reads the type of the uri with this app's user id in its authority.
        info.authority = MediaStore.AUTHORITY + ";0@" + MediaStore.AUTHORITY;
        // create(info) registers the provider with the content resolver under each authority in
        // info, separated by the ';'.
        media = Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
    }

    private String setAs(AudioItem item, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_ITEM", item)
                .putExtra("fr.eldedex.corancomplet.SetRingtoneService.AUDIO_FOLDER", "Audio47545")
                .putExtra("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_TYPE", type);
        // Started directly rather than through Services, then every known looper is idled once so
        // the worker's job and its broadcast both run.
        Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers())
            shadowOf(looper).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast counts; if none was sent, get(-1) throws and the test fails.
        return sent.get(sent.size() - 1).getAction();
    }

    private byte[] asset(String name) throws IOException {
        try (InputStream in = app.getAssets().open(name)) {
            // available() sizes the whole asset, and the assertion fails the test on a short read
            // instead of returning a cut copy.
            byte[] bytes = new byte[in.available()];
            assertEquals(bytes.length, in.read(bytes));
            return bytes;
        }
    }

    @Test
    public void bundledTrackBecomesTheDefaultOfEachTypeInItsFolder() throws IOException {
        // types, flags and folders are parallel: index i gives a type, its MediaStore flag and its
        // standard folder.
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        String[] flags = { MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_ALARM };
        String[] folders = { Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_ALARMS };
        AudioItem item = new AudioItem("tone.wav", "Tone", "", TrackType.ASSET);
        // Each pass inserts a new row, so the expected ids are 1 for ringtone, 2 for notification
        // and 3 for alarm.
        for (int i = 0; i < types.length; i++) {
            assertEquals("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET", setAs(item, types[i]));
            Uri set = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            assertEquals(i + 1, ContentUris.parseId(set));
            ContentValues row = media.row(set);
            for (int j = 0; j < flags.length; j++)
                assertEquals(flags[j], i == j, row.containsKey(flags[j]) && row.getAsBoolean(flags[j]));
            assertEquals(folders[i], row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            assertEquals("tone.wav", row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            // The bytes must equal the asset under the AUDIO_FOLDER extra joined with the item's
            // name.
            assertArrayEquals(asset("Audio47545/tone.wav"), media.bytes(set));
        }
        for (int i = 0; i < types.length; i++) // each type kept its own default
            assertEquals(i + 1, ContentUris.parseId(RingtoneManager.getActualDefaultRingtoneUri(app, types[i])));
    }

    @Test
    public void remoteTrackIsSetFromTheCachedCopy() throws IOException {
        String url = "http://localhost:8089/tracks/tone.wav";
        // Where the cache keeps it: its folder, and the name with the uri's hash before the extension.
        File cached = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "tone_" + Integer.toHexString(url.hashCode()) + ".wav");
        byte[] bytes = asset("Audio47545/tone.wav");
        // The file is written before the service runs, at the path the service is expected to find
        // it.
        try (FileOutputStream out = new FileOutputStream(cached)) { out.write(bytes); }

        assertEquals("fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET",
                setAs(new AudioItem(url, "Remote", "", TrackType.REMOTE), RingtoneManager.TYPE_NOTIFICATION));
        assertArrayEquals(bytes, media.bytes(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION)));
    }

    @Test
    public void unreadableTrackBroadcastsErrorAndChangesNothing() {
        assertEquals("fr.eldedex.corancomplet.SetRingtoneService.ERROR",
                setAs(new AudioItem("missing.wav", "", "", TrackType.ASSET), RingtoneManager.TYPE_RINGTONE));
        // No default ringtone is set and no row is inserted when the asset cannot be opened.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertTrue(media.rows.isEmpty());
    }
}
