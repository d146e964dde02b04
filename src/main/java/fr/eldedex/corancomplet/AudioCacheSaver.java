package fr.eldedex.corancomplet;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a cache index (AUDIO_CACHE) to the app-private file FILENAME, through a temporary file
 * that is renamed at the end, so a failed save leaves the last index whole. Answers with the
 * broadcast SAVED or ERROR (FILENAME).
 */
public class AudioCacheSaver extends IntentService {
    private static final String EXTRA = "fr.eldedex.corancomplet.extra.";

    public AudioCacheSaver() { super("AudioCacheSaver"); }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String fileName = intent.getStringExtra(EXTRA + "FILENAME");
        AudioCacheMap map = intent.getParcelableExtra(EXTRA + "AUDIO_CACHE");
        boolean saved = false;
        try {
            // The temporary file sits in the same private folder, so the rename stays on one
            // filesystem.
            String temp = fileName + ".tmp";
            OutputStream out = openFileOutput(temp, MODE_PRIVATE);
            try {
                // The bytes are UTF-8, which matches what AudioCacheLoader decodes.
                out.write(map.toJson().toString().getBytes("UTF-8"));
            } finally {
                // The stream is closed before the rename so that every byte is in the file first.
                out.close();
            }
            // renameTo reports failure by returning false, not by throwing, so saved stays false
            // and the answer is ERROR.
            saved = getFileStreamPath(temp).renameTo(getFileStreamPath(fileName));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // The answer never carries the index, only the file name.
        Intent broadcast = new Intent("fr.eldedex.corancomplet.AudioCacheSaver.broadcast." + (saved ? "SAVED" : "ERROR"));
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.setPackage(getPackageName());
        broadcast.putExtra(EXTRA + "FILENAME", fileName);
        sendBroadcast(broadcast);
    }
}
