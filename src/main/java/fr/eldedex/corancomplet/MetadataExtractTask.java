package fr.eldedex.corancomplet;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataExtractTask extends AsyncTask implements TrackLoadTask {
  private MetadataListener listener;

  public MetadataExtractTask(MetadataListener listener) {
    this.listener = listener;
  }

  /**
   * Reads only args[0]. The retriever is always released, and on a null descriptor or any runtime
   * failure an empty TrackMetadata is returned instead of null.
   */
  private static TrackMetadata extractMetadata(AssetFileDescriptor... args) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    if (args[0] != null) {
      try {
        AssetFileDescriptor assetFileDescriptor = args[0];

        retriever.setDataSource(assetFileDescriptor.getFileDescriptor(),
                assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());

        // These keys are MediaMetadataRetriever constants: 7 title, 2 artist, 13 album artist, 1
        // album, 8 year, 9 duration, 6 genre. When the artist is missing, the album artist is
        // used.
        return new TrackMetadataBuilder().setTitle(retriever.extractMetadata(7))
                .setArtist(retriever.extractMetadata(2) != null
                        ? retriever.extractMetadata(2)
                        : retriever.extractMetadata(13))
                .setAlbum(retriever.extractMetadata(1)).setYear(retriever.extractMetadata(8))
                .setDuration(retriever.extractMetadata(9)).setGenre(retriever.extractMetadata(6)).build();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (RuntimeException e) {
        e.printStackTrace();
      } finally {
        // Since API 29 release() declares IOException; there is nothing more to free then.
        try {
          retriever.release();
        } catch (java.io.IOException e) {
          e.printStackTrace();
        }
      }
    }
    return TrackMetadata.empty();
  }

  protected final Object doInBackground(Object[] params) {
    return extractMetadata((AssetFileDescriptor) params[0]);
  }

  protected final void onCancelled() {
    // Dropping the listener on cancel means a late result is never delivered to it.
    listener = null;
  }

  protected final void onPostExecute(Object result) {
    TrackMetadata metadata = (TrackMetadata) result;
    // This is checked again because cancellation can race with completion.
    if (!isCancelled() && listener != null) {
      listener.onMetadataLoaded(metadata);
    }
  }
}
