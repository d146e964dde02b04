package fr.eldedex.corancomplet;

/**
 * Shows the info dialog with only title and description, with every metadata field blanked.
 */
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
		Audio63061.resetTrackInfo(activity);
		// The menu is refreshed before the fields are set, unlike the metadata callbacks.
		Audio63061.refreshMenu(activity);
		activity.trackTitle = item.getTitle();
		activity.artist = "";
		activity.album = "";
		activity.filePath = "";
		activity.streamStatus = "";
		activity.description = item.getDescription();
		Audio63061.updateTrackViews(activity);
		activity.trackInfoShown = true;
		activity.showDialog(2);
	}
}
