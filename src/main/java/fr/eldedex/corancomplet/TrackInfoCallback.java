/*
 * Receives loaded metadata for one track and fills the activity's track-info fields from the
 * metadata and the item. It then clears the info task and shows dialog 2 scrolled to the top.
 */
package fr.eldedex.corancomplet;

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
    	activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year empty, but the dialog still shows.
        if(trackinfo != null)
        {
        	activity.trackInfoArtist = trackinfo.getArtist();
        	activity.trackInfoAlbum = trackinfo.getAlbum();
        	activity.trackInfoYear = trackinfo.getYear();
        } else
        {
        	activity.trackInfoArtist = "";
        	activity.trackInfoAlbum = "";
        	activity.trackInfoYear = "";
        }
        // This path never builds a stream status block, so the field is blanked. Otherwise text
        // from an earlier stream would stay in the activity.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
