package fr.eldedex.corancomplet;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the status of a live stream from its server: the page /7.html on the stream's host and
 * port holds one comma-separated line, "current listeners,status,peak listeners,max listeners,
 * unique listeners,bitrate,song title" (the title is the rest of the line), possibly wrapped in
 * HTML tags. Execute with the stream's URL. Any failure gives StreamInfo.empty().
 */
final class StreamInfoTask extends AsyncTask<String, Void, StreamInfo> implements TrackLoadTask {
    private static final int TIMEOUT_MS = 10000;

    private StreamInfoListener listener;

    StreamInfoTask(StreamInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamInfo doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            // The absolute path replaces the stream URL's path but keeps its scheme, host and
            // port.
            connection = (HttpURLConnection) new URL(new URL(urls[0]), "/7.html").openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) page.write(buffer, 0, n);
            in.close();

            // Tags are stripped before splitting; a limit of 7 keeps the commas inside the title,
            // so "5,1,9,100,4,128,A, B" gives the title "A, B".
            String[] fields = page.toString("UTF-8").replaceAll("<[^>]*>", "").trim().split(",", 7);
            // A page with fewer than seven fields is not a status line.
            if (fields.length < 7) return StreamInfo.empty();
            int[] values = new int[6];
            // A non-numeric field throws NumberFormatException, which the RuntimeException catch
            // turns into the empty result.
            for (int i = 0; i < 6; i++) values[i] = Integer.parseInt(fields[i].trim());
            return new StreamInfo(values[0], values[1], values[2], values[3], values[4], values[5], fields[6].trim());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }
        return StreamInfo.empty();
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener keeps a result from reaching a screen after a cancel.
        listener = null;
    }

    @Override
    protected void onPostExecute(StreamInfo info) {
        if (!isCancelled() && listener != null) listener.onStreamInfo(info);
    }
}
