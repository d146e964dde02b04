/*
 * Turns a stream status result into the track-info fields and shows dialog 2 after closing dialog
 * 3. A real result puts the song title under the station title and builds a multi-line block of
 * status, listeners, peak, maximum and bitrate; a null or empty result leaves only the title.
 * Artist, album and year are always blank here.
 */
package fr.eldedex.corancomplet;

final class AudioBrowserStreamInfoCallback implements StreamInfoListener
{
	AudioBrowserStreamInfoCallback(Audio47574 activity, AudioItem track)
	{
		this.activity = activity;
		this.track = track;
	}
	
	@Override
	public final void onStreamInfo(StreamInfo streamInfo)
	{
		activity.removeDialog(3);
		activity.trackInfoItem = null;
		
		// StreamInfo.empty() is compared by identity, so only that shared instance counts as
		// empty.
		if (streamInfo != null && streamInfo != StreamInfo.empty())
		{
			String newline = System.getProperty("line.separator");
			
			if (streamInfo.getSongTitle().length() > 0)
			{
				// For a track titled Radio whose stream reports Song, this gives Radio, a blank
				// line, then Song.
				activity.trackInfoTitle = track.getTitle() + newline + newline + streamInfo.getSongTitle();
			}
			else
			{
				activity.trackInfoTitle = track.getTitle();
			}
			
			StringBuilder shoutcastInfo = new StringBuilder();
			// Any non-zero status reads as online; only zero reads as offline.
			shoutcastInfo.append(streamInfo.getStatus() != 0 ?	activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline));
			shoutcastInfo.append(newline).append(activity.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(),	streamInfo.getUniqueListeners())).append(newline);
			shoutcastInfo.append(activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners())).append(newline);
			shoutcastInfo.append(activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners())).append(newline);
			// The bitrate line is last and has no newline after it, so the block has no trailing
			// separator.
			shoutcastInfo.append(activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate()));
			activity.trackInfoShoutcast = shoutcastInfo.toString();
		}
		else
		{
			activity.trackInfoTitle = track.getTitle();
			activity.trackInfoShoutcast = "";
		}
		
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = track.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoLoader = null;
		activity.showDialog(2);
		return;
	}
	
	final Audio47574 activity;
	final AudioItem track;
}
