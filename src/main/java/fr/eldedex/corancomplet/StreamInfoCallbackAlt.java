package fr.eldedex.corancomplet;

/**
 * Same stream info callback as StreamInfoCallback4, for Audio63242.
 */
final class StreamInfoCallbackAlt implements StreamInfoListener
{

 /**
  * Constructor.
  */
 StreamInfoCallbackAlt(Audio63242 audio, AudioItem item)
 {
  this.audio = audio;
  this.item = item;
 } //end constructor

 
 	final Audio63242 audio;
 	final AudioItem item;
 	

	public final void onStreamInfo(StreamInfo streamInfo)
	{
		// remove the progress dialog
		audio.removeDialog(3);
		// The loading indicator is removed on every path.
		audio.trackInfoItem = null;

		// check if stream info wasn't loaded
		if ((streamInfo == null) ||
			(streamInfo == StreamInfo.empty()))
		{
			// provide what information is available if stream info fails
			audio.trackInfoTitle = item.getTitle();
			// When there is no stream info the shoutcast text is left empty.
			audio.trackInfoShoutcast = "";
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
				audio.trackInfoTitle = item.getTitle();
				// append the station description
				audio.trackInfoTitle += separator + separator +
					streamInfo.getSongTitle();
			} // end if
			else {
				// just the track title
				audio.trackInfoTitle = item.getTitle();
			} // end else
			// Any online status other than 0 counts as online. The five lines are status,
			// current/total listeners, peak, max and bitrate.
			audio.trackInfoShoutcast =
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
		audio.trackInfoArtist = "";
		// Cleared so the previous track's details are not shown.
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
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
