/*
 * Turns stream details for one track of the first activity into its track-info fields. It removes
 * dialog 3 and clears the pending item, then builds the title and a status block with one line per
 * value, or uses the item's plain title. It then resets the scroll, clears the info task and shows
 * dialog 2.
 */
package fr.eldedex.corancomplet;

final class StreamInfoCallback3 implements StreamInfoListener {
	final Audio63061 activity;
	final AudioItem item;
	StreamInfoCallback3(Audio63061 audioActivity, AudioItem audioItem)
	{
		activity = audioActivity;
		item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo)
	{
		activity.removeDialog(3);
		activity.pendingTrackInfoItem = null;
		// A null result and the shared empty instance are both treated as no info. Both give the
		// plain title and an empty status block.
		if(streaminfo != null && streaminfo != StreamInfo.empty())
		{
			String separator = System.getProperty("line.separator");
			// A non-empty song title is placed under the track title after a blank line, since the
			// separator is appended twice.
			if(streaminfo.getSongTitle().length() > 0)
				activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(streaminfo.getSongTitle()).toString();
			else
				activity.trackInfoTitle = item.getTitle();
			StringBuilder stringbuilder = new StringBuilder();
			String status;
			// Any non-zero status counts as online; only 0 counts as offline.
			if(streaminfo.getStatus() != 0)
				status = activity.getString(R.string.metadata_status_online);
			else
				status = activity.getString(R.string.metadata_status_offline);
			activity.trackInfoShoutcast = stringbuilder.append(status).append(separator).append(activity.getString(R.string.metadata_current_listeners, new Object[] {
				Integer.valueOf(streaminfo.getCurrentListeners()), Integer.valueOf(streaminfo.getUniqueListeners())
	}
					)).append(separator).append(activity.getString(R.string.metadata_peak_listeners, new Object[] {
					Integer.valueOf(streaminfo.getPeakListeners())
		}
					)
					).append(separator).append(activity.getString(R.string.metadata_max_listeners, new Object[] {
					Integer.valueOf(streaminfo.getMaxListeners())
		}
					)
					).append(separator).append(activity.getString(R.string.metadata_bitrate, new Object[] {
					Integer.valueOf(streaminfo.getBitrate())
		}
					)
					).toString();
		} else
		{
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Streams carry no artist, album or year, so these are cleared on both branches.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.infoTask = null;
		activity.showDialog(2);
	}
}
