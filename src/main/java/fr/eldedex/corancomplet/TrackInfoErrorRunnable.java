/*
 * Removes dialog 3 and shows the unable-to-get-track-info message as a long toast.
 */
package fr.eldedex.corancomplet;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Audio63061 activity;

	TrackInfoErrorRunnable(Audio63061 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

	}
}
