/*
 * Shows dialog 2 with only the track's own title and description, blanking artist, album, year and
 * stream details and dropping any pending loader and item. Dialog 3 is closed first and the scroll
 * offset reset to the top.
 */
package fr.eldedex.corancomplet;

final class AudioBrowserShowTrackInfoRunnable implements Runnable
{
	AudioBrowserShowTrackInfoRunnable(Audio47574 activity, AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.trackInfoItem = null;
		activity.trackInfoLoader = null;
		activity.trackInfoTitle = track.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		return;
	}
	
	final Audio47574 activity;
	final AudioItem track;
}
