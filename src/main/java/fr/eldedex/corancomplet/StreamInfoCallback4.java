package fr.eldedex.corancomplet;

/**
 * Fills the track info fields from stream metadata and opens dialog 2 once the info arrives.
 */
final class StreamInfoCallback4 implements StreamInfoListener
{

 /**
  * Constructor.
  */
 StreamInfoCallback4(Audio63207 audio, AudioItem item)
 {
  this.audio = audio;
  this.item = item;
 } //end constructor

 
 	final Audio63207 audio;
 	final AudioItem item;
 	

	public final void onStreamInfo(StreamInfo streamInfo)
	{
		// remove the progress dialog
		audio.removeDialog(3);
		// The loading indicator is removed on every path, including when no info came back.
		audio.pendingTrackItem = null;

		// check if stream info wasn't loaded
		if ((streamInfo == null) ||
			(streamInfo == StreamInfo.empty()))
		{
			// provide what information is available if stream info fails
			audio.trackTitle = item.getTitle();
			// When there is no stream info the shoutcast text is left empty.
			audio.trackShoutcast = "";
		} // end if
		else {
			// Lines are joined with the platform line separator; the description is set off from
			// the title by a blank line.
			String separator =
				System.getProperty("line.separator");
			// check if the stream has a description
			if (streamInfo.getSongTitle().length() > 0)
			{
				// grab the track title
				audio.trackTitle = item.getTitle();
				// append the station description
				audio.trackTitle += separator + separator +
					streamInfo.getSongTitle();
			} // end if
			else {
				// just the track title
				audio.trackTitle = item.getTitle();
			} // end else
			// Any online status other than 0 counts as online. The five lines are online status,
			// current/total listeners, peak, max and bitrate.
			audio.trackShoutcast =
				// show online status
				((streamInfo.getStatus() != 0)?
					audio.getString(R.string.metadata_status_online) :
					audio.getString(R.string.metadata_status_offline)) +
					separator +
				// show current/total listeners
				audio.getString(R.string.metadata_current_listeners,
					Integer.valueOf(streamInfo.getCurrentListeners()),
					Integer.valueOf(streamInfo.getUniqueListeners())) +
				// show peak listeners
				separator +
				audio.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(streamInfo.getPeakListeners())) +
				// show max listeners
				separator +
				audio.getString(R.string.metadata_max_listeners,
					Integer.valueOf(streamInfo.getMaxListeners())) +
				// show stream bitrate
				separator +
				audio.getString(R.string.metadata_bitrate,
					Integer.valueOf(streamInfo.getBitrate()));
		} // end else // (streamInfo == null)

		// no track-specific information to show so just set as empty
		audio.trackArtist = "";
		// Streams carry no artist, album or year, so these are cleared to avoid showing the
		// previous track's values.
		audio.trackAlbum = "";
		audio.trackYear = "";
		audio.trackDescription = item.getDescription();
		audio.trackInfoScrollY = 0;

		// note that the track info dialog is being loaded
		audio.showingTrackInfo = true;
		// Runs after the fields are set and before the dialog is shown.
		audio.infoTask = null;
		// show the track info dialog
		audio.showDialog(2);
	} // end onStreamInfo()


} // end class
// -----------------------------------------------------------------------
