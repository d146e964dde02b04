/*
 * Binds Audio47545 to the audio service. On connect it stores the service, marks it bound,
 * refreshes the seek bar and starts the ticker if playback is paused. It then reconciles
 * playlists: an empty service takes the activity's playlist, a matching one is adopted by the
 * activity and its list adapter, and a different one is left as it is. On disconnect only
 * serviceBound is cleared, and audioService keeps its last reference.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
  final Audio47545 audioActivity;

  AudioServiceConnection(Audio47545 audioActivity) {
    this.audioActivity = audioActivity;
  }

  public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    audioActivity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
    audioActivity.serviceBound = true;
    audioActivity.updateSeekBar();
    if (audioActivity.audioService.getState() == PlayerState.Paused) {
      if (audioActivity.ticker != null) audioActivity.ticker.start();
    }
    if (audioActivity.playlist != null && audioActivity.audioService != null) {
      Playlist servicePlaylist = audioActivity.audioService.getPlaylist();
      // A null or empty service playlist is treated as unset, so the activity's playlist is pushed
      // in rather than replaced.
      if (servicePlaylist == null || servicePlaylist.size() == 0) {
        audioActivity.audioService.setPlaylist(audioActivity.playlist);
        audioActivity.audioService.syncPlaylist();
        audioActivity.audioService.setLoggingEnabled(Audio47545.logEnabled);
      } else if (audioActivity.playlist.isSamePlaylist(servicePlaylist)) {
        audioActivity.playlist = servicePlaylist;
        audioActivity.audioService.syncPlaylist();
        audioActivity.audioService.setLoggingEnabled(Audio47545.logEnabled);
        PlaylistAdapter listAdapter = (PlaylistAdapter) audioActivity.getListAdapter();
        if (listAdapter != null) {
          listAdapter.setPlaylist(servicePlaylist);
        }
      }
      // A pending selection plays track 0 only after the playlists have been reconciled, and only
      // when the activity had a playlist; otherwise it stays pending.
      if (audioActivity.selectionPending) {
        audioActivity.playTrack(0);
        audioActivity.selectionPending = false;
      }
    }
    audioActivity.updateShuffleIndicator(audioActivity.getShuffleMode());
    audioActivity.updateRepeatIndicator(audioActivity.getRepeatMode());
  }

  public final void onServiceDisconnected(ComponentName componentName) {
    audioActivity.serviceBound = false;
  }
}
