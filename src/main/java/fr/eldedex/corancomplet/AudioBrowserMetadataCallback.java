/*
 * Receives loaded track metadata, closes dialog 3, fills the activity's track-info fields from the
 * track and the metadata, and shows dialog 2. A null result still opens the dialog, with blank
 * artist, album and year.
 */
package fr.eldedex.corancomplet;

final class AudioBrowserMetadataCallback implements MetadataListener
{
	AudioBrowserMetadataCallback(Audio47574 activity, AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}
	
	@Override
	public final void onMetadataLoaded(TrackMetadata info)
	{
		activity.removeDialog(3);
		activity.trackInfoItem = null;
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
		// The scroll offset goes back to the top so the new dialog does not reuse the previous
		// track's position.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoLoader = null;
		activity.showDialog(2);
		return;
	}
	
	final Audio47574 activity;
	final AudioItem track;
}
