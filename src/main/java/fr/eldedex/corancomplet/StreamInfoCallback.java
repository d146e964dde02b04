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
		Audio47596.access$4400(audio);
		// Both null and StreamInfo.empty() fall back to the plain title with no statistics.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			// The platform line separator is used to build multi-line text.
			String newline = System.getProperty("line.separator");
			// Format stream item information
			if (streamInfo.getSongTitle().length() > 0)
				audio.infoTitle = item.getTitle() + newline + newline + streamInfo.getSongTitle();
			else
				audio.infoTitle = item.getTitle();
			// A nonzero status shows as online, 0 as offline, followed by listeners, peak, max and
			// bitrate, one per line.
			audio.infoStreamStats = 
			(streamInfo.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline)) +
				newline + audio.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()) +
				newline + audio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()) + 
				newline + audio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()) +
				newline + audio.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
		}
		else {
			audio.infoTitle = this.item.getTitle();
			audio.infoStreamStats = "";
		}
		// Streams never show artist, album or date.
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoDate = "";
		audio.infoDescription = item.getDescription();
		Audio47596.access$4800(audio);
		audio.showingInfo = true;
		Audio47596.access$5100(audio);
		audio.showDialog(2);
	}    	
}
