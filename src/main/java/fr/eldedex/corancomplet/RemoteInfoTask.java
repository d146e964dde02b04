/*
 * Reads tags from a remote track's URL on a background thread and hands the resulting
 * TrackMetadata to a listener on the UI thread. The retriever is released on every path, and any
 * runtime failure while reading yields TrackMetadata.empty(). Cancelling drops the listener, so no
 * result is delivered afterwards.
 */
package fr.eldedex.corancomplet;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote, non-live track from its URL, with the keys MetadataExtractTask
 * uses for bundled tracks. Execute with the track's URL. Any failure gives TrackMetadata.empty().
 */
final class RemoteInfoTask extends AsyncTask<String, Void, TrackMetadata> implements TrackLoadTask {
    private MetadataListener listener;

    RemoteInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An empty header map is passed, so the request carries no extra headers.
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new TrackMetadataBuilder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist != null ? artist
                            : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return TrackMetadata.empty();
        } finally {
            try {
                // Runs after a success as well as after a failure, so the native retriever is
                // always freed; release declares IOException, which is only logged.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener ensures that nothing receives a result after a cancel.
        listener = null;
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (!isCancelled() && listener != null) listener.onMetadataLoaded(metadata);
    }
}
