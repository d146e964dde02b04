/*
 * Metadata callback for the Audio47545 list: closes dialog 3, clears the pending track, copies
 * title and description from the track and artist, album and year from the result, then shows
 * dialog 2. A null result gives blank artist, album and year.
 */
package fr.eldedex.corancomplet;

final class AudioListMetadataCallback implements MetadataListener
{
	AudioListMetadataCallback(Audio47545 activity, AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}
	
	@Override
	public final void onMetadataLoaded(TrackMetadata info)
	{
		activity.removeDialog(3);
		activity.pendingTrack = null;
		activity.trackInfoTitle = track.getTitle();
		
		if (info != null)
		{
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		}
		else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDescription();
		// The dialog opens scrolled to the top for each new track.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoLoader = null;
		activity.showDialog(2);
		return;
	}
	
	final Audio47545 activity;
	final AudioItem track;
}
