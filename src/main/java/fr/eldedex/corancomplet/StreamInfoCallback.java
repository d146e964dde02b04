package fr.eldedex.corancomplet;

/**
 * Formats live stream statistics into the info dialog for a stream item.
 */
final class StreamInfoCallback implements StreamInfoListener {

	final Audio47596 audio;
	final AudioItem item;

	StreamInfoCallback(Audio47596 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	// Called with the stream's metadata; fills in and shows the info dialog
	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		// Prepare the dialog for display
		audio.removeDialog(3);
		audio.pendingTrack = null;
		// Both null and StreamInfo.empty() fall back to the plain title with no statistics.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			// The platform line separator is used to build multi-line text.
			String newline = System.getProperty("line.separator");
			// Format stream item information
			if (streamInfo.getSongTitle().length() > 0)
				audio.trackInfoTitle = item.getTitle() + newline + newline + streamInfo.getSongTitle();
			else
				audio.trackInfoTitle = item.getTitle();
			// A nonzero status shows as online, 0 as offline, followed by listeners, peak, max and
			// bitrate, one per line.
			audio.trackInfoShoutcast = 
			(streamInfo.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) +
				newline + audio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) +
				newline + audio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + 
				newline + audio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) +
				newline + audio.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
		}
		else {
			audio.trackInfoTitle = this.item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Streams never show artist, album or year.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.trackLoadTask = null;
		audio.showDialog(2);
	}    	
}
