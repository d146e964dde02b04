/*
 * On dialog cancel, stops any running Audio63072 task with interruption, clears the task and
 * pending item, and removes dialog 3. With no task set, nothing happens.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {

    CancelTaskListener2(Audio63072 audio63072){
        audio = audio63072;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface){
        if(audio.currentTask != null) {
            audio.currentTask.cancel(true);
            audio.currentTask = null;
            audio.pendingTrackInfoItem = null;
            audio.removeDialog(3);
        }
    }
    private final Audio63072 audio;
}
