/*
 * Handles a button press in a dialog; any button, regardless of which, marks the track-info dialog
 * as no longer shown.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class AudioListDismissListener implements DialogInterface.OnClickListener
{
	AudioListDismissListener(Audio47545 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showingTrackInfo = false;
		return;
	}
	
	final Audio47545 activity;
}
