/*
 * Fills the track-info fields for one item from its own title and description only, leaving the
 * other fields blank. It then shows dialog 2 scrolled to the top.
 */
package fr.eldedex.corancomplet;

final class ShowTrackDialogRunnable implements Runnable {
	final Audio63061 activity;
	final AudioItem item;

	ShowTrackDialogRunnable(Audio63061 audioActivity, AudioItem audioItem)
	{
		activity = audioActivity;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.pendingTrackInfoItem = null;
		// The info task is cleared before the fields are set, unlike the metadata callbacks.
		activity.infoTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
