/*
 * When its dialog is cancelled, resets the activity's showingTrackInfo flag to false.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class AudioListCancelListener implements DialogInterface.OnCancelListener
{
	AudioListCancelListener(Audio47545 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
		return;
	}
	
	final Audio47545 activity;
}
