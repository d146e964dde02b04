package fr.eldedex.corancomplet;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads one url at a time to a file (FROM_URI to TO_PATH), in the order the requests come.
 * It sends the ACCEPT_HEADER, refuses an answer whose type is in UNACCEPTABLE_MIME_TYPES, keeps
 * an existing file unless OVERWRITE, and writes TO_PATH + ".part" until the last byte, so no
 * partial file is ever left under TO_PATH. A CANCEL intent for the running url stops it at once.
 * Results are the broadcasts DOWNLOADING, DOWNLOADED (with AUTOPLAY), CANCELLED and ERROR (with
 * ERROR_MESSAGE).
 */
public class FileDownloader extends IntentService {
    private static final String ACTION_CANCEL = "fr.eldedex.corancomplet.FileDownloader.action.CANCEL";
    private static final String BROADCAST = "fr.eldedex.corancomplet.FileDownloader.broadcast.";
    private static final String EXTRA = "fr.eldedex.corancomplet.extra.";
    private static final int TIMEOUT_MILLISECS = 15000;

    /**
     * These fields are written by the worker and read by onStartCommand on the main thread, hence
     * volatile.
     */
    private volatile String runningUri;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public FileDownloader() { super("FileDownloader"); }

    /**
     * A cancel is handled here, on the main thread, since the worker is busy with the download it
     * cancels. Closing the connection ends a read that waits for the server.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
            // Only the running url is stopped. A cancel for a url that is still queued leaves that
            // request to run.
            if (fromUri != null && fromUri.equals(runningUri)) {
                cancelled = true;
                HttpURLConnection c = connection;
                if (c != null) c.disconnect();
            }
        }
        // The cancel intent is still queued as well, and onHandleIntent drops it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) return;
        String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
        String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
        boolean autoPlay = intent.getBooleanExtra(EXTRA + "AUTOPLAY", false);
        // Reset for each request, so a cancel of the previous url does not carry over.
        cancelled = false;
        runningUri = fromUri;
        broadcast("DOWNLOADING", fromUri, toPath, null, null);
        File target = new File(toPath);
        File part = new File(toPath + ".part");
        try {
            // An existing target counts as done and is reported as DOWNLOADED without any network
            // access.
            if (!intent.getBooleanExtra(EXTRA + "OVERWRITE", false) && target.exists()) {
                broadcast("DOWNLOADED", fromUri, toPath, autoPlay, null);
                return;
            }
            fetch(fromUri, part, intent.getStringExtra(EXTRA + "ACCEPT_HEADER"),
                    intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES"));
            // A cancel can end the read loop without an exception and leave a short .part file.
            // This turns that case into the cancel path.
            if (cancelled) throw new IOException("Cancelled");
            // The rename is the only step that puts a file under TO_PATH.
            if (!part.renameTo(target)) throw new IOException("Cannot write " + toPath);
            broadcast("DOWNLOADED", fromUri, toPath, autoPlay, null);
        } catch (IOException e) {
            part.delete();
            // The disconnect makes a blocked read throw, so the flag, not the exception, decides
            // between CANCELLED and ERROR.
            if (cancelled) broadcast("CANCELLED", fromUri, null, null, null);
            else broadcast("ERROR", fromUri, null, null, e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            runningUri = null;
        }
    }

    private void fetch(String fromUri, File part, String accept, ArrayList<String> unacceptable) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(fromUri).openConnection();
        // Published before connecting, so a cancel can disconnect while getResponseCode or a read
        // is blocked.
        connection = c;
        try {
            c.setConnectTimeout(TIMEOUT_MILLISECS);
            c.setReadTimeout(TIMEOUT_MILLISECS);
            if (accept != null) c.setRequestProperty("Accept", accept);
            // Cancelled before the request went out: nothing is written, and the caller sees the
            // flag.
            if (cancelled) return;
            int code = c.getResponseCode();
            // Only 2xx answers are saved. For example, a 404 gives the message "HTTP 404 for
            // <url>".
            if (code < 200 || code > 299) throw new IOException("HTTP " + code + " for " + fromUri);
            // Parameters are cut and the type is lower-cased, so "Text/HTML; charset=UTF-8"
            // becomes "text/html". A missing type becomes "". List entries must therefore be
            // lower-case.
            String type = c.getContentType() != null ? c.getContentType().split(";")[0].trim().toLowerCase(Locale.US) : "";
            if (unacceptable != null && unacceptable.contains(type)) throw new IOException("Unacceptable type " + type + " for " + fromUri);
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                // The flag is checked before each read, so a cancel stops the loop within one
                // 8192-byte chunk.
                for (int n; !cancelled && (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            // Cleared before the disconnect, so a late cancel finds no connection to close.
            connection = null;
            c.disconnect();
        }
    }

    private void broadcast(String what, String fromUri, String toPath, Boolean autoPlay, String message) {
        Intent intent = new Intent(BROADCAST + what);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA + "FROM_URI", fromUri);
        // Null values are left out rather than sent, so CANCELLED and ERROR carry no TO_PATH.
        if (toPath != null) intent.putExtra(EXTRA + "TO_PATH", toPath);
        if (autoPlay != null) intent.putExtra(EXTRA + "AUTOPLAY", autoPlay.booleanValue());
        if (message != null) intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
        sendBroadcast(intent);
    }
}
