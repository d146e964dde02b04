/*
 * On dialog cancel, stops any running Audio63145 task with interruption, clears the task and
 * pending item, and removes dialog 3. With no task set, nothing happens.
 */
package fr.eldedex.corancomplet;

import android.content.DialogInterface;

final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {

    CancelTaskListenerAlt(Audio63145 audio63145){
        audio = audio63145;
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
    private final Audio63145 audio;
}
