/*
 * Turns a stream-info result into the activity's track-info fields, then removes dialog 3 and
 * opens dialog 2. A null or empty result leaves only the item's title and description. Otherwise a
 * non-empty song title is appended below the item title after a blank line. A status block then
 * lists online state, current and unique listeners, peak, maximum and bitrate, one per line, using
 * the platform line separator.
 */
package fr.eldedex.corancomplet;

final class StreamMetadataCallback implements StreamInfoListener {
	final Audio62989 audio;
	final AudioItem item;
	
	StreamMetadataCallback(Audio62989 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		audio.removeDialog(3);
		audio.pendingTrackItem = null;

		if(streamInfo != null && streamInfo != StreamInfo.empty()) {
			final String newLine = System.getProperty("line.separator");
			
			if(streamInfo.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() 
						+ newLine + newLine 
						+ streamInfo.getSongTitle();				
			}
			else {
				audio.trackInfoTitle = item.getTitle();
			}
			
			// Any nonzero status reads as online, and only 0 reads as offline.
			audio.trackInfoShoutcast = (streamInfo.getStatus() != 0 
					? audio.getString(R.string.metadata_status_online)
					: audio.getString(R.string.metadata_status_offline)) + newLine 
					+ audio.getString(R.string.metadata_current_listeners, 
							streamInfo.getCurrentListeners(),
							streamInfo.getUniqueListeners()) + newLine 
					+ audio.getString(R.string.metadata_peak_listeners, 
							streamInfo.getPeakListeners()) + newLine
					+ audio.getString(R.string.metadata_max_listeners, 
							streamInfo.getMaxListeners()) + newLine
					+ audio.getString(R.string.metadata_bitrate, 
							streamInfo.getBitrate());

		}
		else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();

		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		// The load task is cleared only after every field is filled, just before the dialog opens.
		audio.trackLoadTask = null;
		audio.showDialog(2);		
	}

}
