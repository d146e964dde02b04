/*
 * Clears the activity's track-info flag when the dialog is cancelled, so the dialog no longer
 * counts as showing.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
	final Audio63061 activity;

	DialogCancelListener3(Audio63061 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		activity.showingTrackInfo = false;
	}
}
