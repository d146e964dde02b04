/*
 * Background task that reads tags from an asset file descriptor with MediaMetadataRetriever and
 * returns a TrackMetadata, which onPostExecute hands to the listener unless the task was
 * cancelled. It reads title, artist, album, year, duration and genre as strings, using the album
 * artist when the artist tag is absent. A null descriptor, or an exception while reading, yields
 * TrackMetadata.empty(). Cancelling drops the listener, so a late result is not delivered.
 */
package fr.eldedex.corancomplet;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataExtractTask extends AsyncTask implements TrackLoadTask {
  private MetadataListener listener;

  public MetadataExtractTask(MetadataListener listener) {
    this.listener = listener;
  }

  private static TrackMetadata extractMetadata(AssetFileDescriptor... args) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    // Only the first descriptor is read; any further arguments are ignored.
    if (args[0] != null) {
      try {
        AssetFileDescriptor assetFileDescriptor = args[0];

        // Offset and length limit reading to the asset's own byte range, since the descriptor can
        // point into a larger file that holds the asset.
        retriever.setDataSource(assetFileDescriptor.getFileDescriptor(),
                assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());

        // When the artist is missing, the album artist is used.
        return new TrackMetadataBuilder().setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                        ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                        : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (RuntimeException e) {
        e.printStackTrace();
      } finally {
        // Since API 29 release() declares IOException; there is nothing more to free then.
        try {
          // Being in finally, release also runs after the successful return, so the retriever is
          // freed on every path where a descriptor was given.
          retriever.release();
        } catch (java.io.IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Reached when the descriptor is null or reading threw an exception that the catches handled.
    return TrackMetadata.empty();
  }

  protected final Object doInBackground(Object[] params) {
    // Expects the task's first execute argument to be an AssetFileDescriptor; the cast fails on
    // any other type.
    return extractMetadata((AssetFileDescriptor) params[0]);
  }

  protected final void onCancelled() {
    listener = null;
  }

  protected final void onPostExecute(Object result) {
    TrackMetadata metadata = (TrackMetadata) result;
    // Checks both the cancelled flag and the listener, so a result that arrives after cancel is
    // dropped.
    if (!isCancelled() && listener != null) {
      listener.onMetadataLoaded(metadata);
    }
  }
}
