/*
 * Turns stream details for one track of the second activity into the fields of its track-info
 * dialog. It removes dialog 3 and clears the pending item first. Then it builds the title and a
 * status block, one line per value, from the stream info, or falls back to the item's own title.
 * Last it resets the scroll, clears the running task and shows dialog 2.
 */
package fr.eldedex.corancomplet;

final class SecondaryStreamInfoCallback implements StreamInfoListener {
	final Audio63072 activity;
	final AudioItem item;
	SecondaryStreamInfoCallback(Audio63072 audioActivity, AudioItem audioItem)
	{
		activity = audioActivity;
		item = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo)
	{
		activity.removeDialog(3);
		activity.pendingTrackInfoItem = null;
		// Null and the shared empty instance both count as having no info. Either one gives the
		// plain title and an empty status block.
		if(streaminfo != null && streaminfo != StreamInfo.empty())
		{
			String separator = System.getProperty("line.separator");
			// A non-empty song title goes below the track title with a blank line between them,
			// because the separator is appended twice.
			if(streaminfo.getSongTitle().length() > 0)
				activity.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(streaminfo.getSongTitle()).toString();
			else
				activity.trackInfoTitle = item.getTitle();
			StringBuilder stringbuilder = new StringBuilder();
			String status;
			// Any non-zero status reads as online; only 0 reads as offline.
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
		// Streams have no artist, album or year, so these are cleared in both branches.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.currentTask = null;
		activity.showDialog(2);
	}
}
