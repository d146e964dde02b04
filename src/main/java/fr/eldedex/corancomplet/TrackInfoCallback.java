package fr.eldedex.corancomplet;

/**
 * Fills track-info fields from file metadata and shows dialog 2 in place of the progress dialog.
 */
final class TrackInfoCallback
    implements MetadataListener
{

    final Audio63061 activity;
    final AudioItem item;

    TrackInfoCallback(Audio63061 audioactivity, AudioItem audioitem)
    {
        activity = audioactivity;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackinfo)
    {
    	activity.removeDialog(3);
    	Audio63061.resetTrackInfo(activity);
        activity.trackTitle = item.getTitle();
        // Null metadata leaves artist, album and path empty, but the dialog still shows.
        if(trackinfo != null)
        {
        	activity.artist = trackinfo.getArtist();
        	activity.album = trackinfo.getAlbum();
        	activity.filePath = trackinfo.getYear();
        } else
        {
        	activity.artist = "";
        	activity.album = "";
        	activity.filePath = "";
        }
        // File tracks have no stream status, so it is cleared.
        activity.streamStatus = "";
        activity.description = item.getDescription();
        Audio63061.updateTrackViews(activity);
        activity.trackInfoShown = true;
        Audio63061.refreshMenu(activity);
        activity.showDialog(2);
    }
}
