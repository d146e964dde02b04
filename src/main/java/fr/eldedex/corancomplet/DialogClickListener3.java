/*
 * Clears the activity's track-info flag on any click in the dialog, whatever button index is
 * passed in.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
	final Audio63061 activity;

	DialogClickListener3(Audio63061 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		activity.showingTrackInfo = false;
	}
}
