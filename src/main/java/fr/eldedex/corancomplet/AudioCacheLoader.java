/*
 * Runs on the IntentService worker thread: it reads the whole named file into memory, turns the
 * parsed JSON into a map through AudioCacheMap.fromJson, and reports the outcome as a broadcast
 * that only this app's package receives.
 */
package fr.eldedex.corancomplet;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the cache index in the app-private file FILENAME and answers with the broadcast LOADED
 * (FILENAME, AUDIO_CACHE). A file that does not exist yet loads as an empty index; an unreadable
 * one answers ERROR (FILENAME).
 */
public class AudioCacheLoader extends IntentService {
    private static final String EXTRA = "fr.eldedex.corancomplet.extra.";

    public AudioCacheLoader() { super("AudioCacheLoader"); }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        String fileName = intent.getStringExtra(EXTRA + "FILENAME");
        AudioCacheMap map;
        try {
            InputStream in = openFileInput(fileName);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                // The loop ends when read returns -1 at the end of the stream; it would also stop
                // on 0, which read(byte[]) returns only for an empty buffer.
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            } finally {
                in.close();
            }
            // fromJson calls CacheState.valueOf, which throws IllegalArgumentException for an
            // unknown state name, so that case is caught below. A missing "items" array or "uri"
            // raises JSONException instead.
            map = AudioCacheMap.fromJson(new JSONObject(bytes.toString("UTF-8")));
        } catch (FileNotFoundException e) {
            // This catch must stay above the IOException one, because FileNotFoundException is a
            // subclass of it.
            map = new AudioCacheMap();
        } catch (IOException | JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            // A null map selects the ERROR action and leaves out the AUDIO_CACHE extra.
            map = null;
        }
        Intent broadcast = new Intent("fr.eldedex.corancomplet.AudioCacheLoader.broadcast." + (map != null ? "LOADED" : "ERROR"));
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.setPackage(getPackageName());
        // FILENAME is sent back so a receiver can match the answer to the file it asked for.
        broadcast.putExtra(EXTRA + "FILENAME", fileName);
        if (map != null) broadcast.putExtra(EXTRA + "AUDIO_CACHE", map);
        sendBroadcast(broadcast);
    }
}
