package fr.eldedex.corancomplet;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Sets a track as the phone's ringtone, notification sound or alarm sound. The screens start it
 * with AUDIO_ITEM (the AudioItem), AUDIO_FOLDER (the playlist's asset folder) and RINGTONE_TYPE
 * (RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM). A bundled track is read from
 * the assets under its folder, a remote track from the cache's copy of it. The track is copied into
 * the shared Ringtones, Notifications or Alarms folder, added to the media store flagged for its
 * type, and made the default sound of that type; then RINGTONE_SET is broadcast, or ERROR when any
 * step fails. Setting the default needs the user's "modify system settings" access on Android 6+.
 */
public class SetRingtoneService extends IntentService {
    private static final String AUDIO_ITEM = "fr.eldedex.corancomplet.SetRingtoneService.AUDIO_ITEM";
    private static final String AUDIO_FOLDER = "fr.eldedex.corancomplet.SetRingtoneService.AUDIO_FOLDER";
    private static final String RINGTONE_TYPE = "fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_TYPE";
    private static final String RINGTONE_SET = "fr.eldedex.corancomplet.SetRingtoneService.RINGTONE_SET";
    private static final String ERROR = "fr.eldedex.corancomplet.SetRingtoneService.ERROR";
    private static final String TAG = "SetRingtoneService";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        // A missing type gives 0, which matches none of the RingtoneManager types, so setDefault
        // returns false and ERROR is sent.
        int type = intent.getIntExtra(RINGTONE_TYPE, 0);
        // The result starts as ERROR, so every path that does not reach RINGTONE_SET reports a
        // failure.
        String result = ERROR;
        try {
            if (item != null && setDefault(item, folder, type))
                result = RINGTONE_SET;
        } catch (IOException | RuntimeException e) { // unreadable track, media store refusal, no settings access
            // item is not null here, since only setDefault can throw.
            Log.w(TAG, "Unable to set " + item.getUri() + " as sound type " + type + ": " + e);
        }
        // Exactly one broadcast is sent for each intent, success or not.
        sendBroadcast(new Intent(result).addCategory(Intent.CATEGORY_DEFAULT));
    }

    /** Copies the track, adds it to the media store and makes it the default; false if it can't. */
    private boolean setDefault(AudioItem item, String folder, int type) throws IOException {
        String column, directory;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                column = MediaStore.Audio.AudioColumns.IS_RINGTONE; directory = Environment.DIRECTORY_RINGTONES; break;
            case RingtoneManager.TYPE_NOTIFICATION:
                column = MediaStore.Audio.AudioColumns.IS_NOTIFICATION; directory = Environment.DIRECTORY_NOTIFICATIONS; break;
            case RingtoneManager.TYPE_ALARM:
                column = MediaStore.Audio.AudioColumns.IS_ALARM; directory = Environment.DIRECTORY_ALARMS; break;
            default:
                return false;
        }
        // The last path segment serves as file name and display name, and as the title when the
        // item's title is empty; "a/b/track.mp3" gives "track.mp3".
        String name = Uri.parse(item.getUri()).getLastPathSegment();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle().length() > 0 ? item.getTitle() : name);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // The type is guessed from the extension; an unknown extension leaves MIME_TYPE out.
        String mimeType = URLConnection.guessContentTypeFromName(name);
        if (mimeType != null)
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(column, true);
        ContentResolver resolver = getContentResolver();
        Uri uri;
        // The stream is opened before the try: if opening fails, the IOException propagates with
        // nothing to close.
        InputStream in = item.isAsset()
                ? getAssets().open(folder + "/" + item.getUri())
                : new FileInputStream(getCachedFile(item.getUri()));
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Scoped storage: the media store makes the file in the shared folder.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // Returning from inside the try still closes the input through the finally.
                if (uri == null)
                    return false;
                copy(in, resolver.openOutputStream(uri));
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(directory);
                File file = new File(dir, name);
                // The result of mkdirs is ignored; if the folder cannot be made, the
                // FileOutputStream throws instead.
                dir.mkdirs();
                // A file of the same name already in the folder is overwritten.
                copy(in, new FileOutputStream(file));
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                // getContentUriForPath picks the internal or external audio table from the file's
                // path.
                uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                if (uri == null)
                    return false;
            }
        } finally {
            in.close();
        }
        // This runs only after a successful insert and once the input is closed; without settings
        // access it throws, and the caller turns that into ERROR.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        return true;
    }

    /**
     * Closes only the output stream; the caller owns and closes the input.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        } finally {
            out.close();
        }
    }

    /**
     * Where AudioCacheService keeps its downloaded copy of uri: its folder (the app's external Music
     * folder, else its files folder, as AudioCacheService.audioFolder) and the cache's name for uri.
     */
    private File getCachedFile(String uri) {
        File folder = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        return new File(folder != null ? folder : getFilesDir(), new AudioCacheMap().getLocalName(uri));
    }
}
