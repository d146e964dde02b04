/*
 * Closes dialog 3 and shows a long toast using the unable_to_get_track_info string.
 */
package fr.eldedex.corancomplet;

import android.widget.Toast;

final class AudioListTrackInfoErrorToast implements Runnable
{
	AudioListTrackInfoErrorToast(Audio47545 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		return;
	}
	
	final Audio47545 activity;
}
