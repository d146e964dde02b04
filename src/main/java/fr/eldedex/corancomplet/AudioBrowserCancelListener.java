/*
 * When a dialog this is attached to is cancelled, clears the activity's showingTrackInfo flag so
 * it no longer records the track-info dialog as shown.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class AudioBrowserCancelListener implements DialogInterface.OnCancelListener
{
	AudioBrowserCancelListener(Audio47574 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
		return;
	}
	
	final Audio47574 activity;
}
