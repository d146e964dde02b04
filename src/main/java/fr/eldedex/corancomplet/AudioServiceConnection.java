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
    // This assumes the binder is a ServiceBinder; any other binder throws ClassCastException.
    audioActivity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
    audioActivity.serviceBound = true;
    audioActivity.onServiceBound();
    Audio47545.access$3900();
    if (audioActivity.audioService.getState() == State.Paused) {
      Audio47545.access$6400(audioActivity);
    }
    if (audioActivity.playlist != null && audioActivity.audioService != null) {
      Playlist oldPlaylist = audioActivity.audioService.getPlaylist();
      // An empty or missing service playlist is replaced with the activity's own playlist.
      if (oldPlaylist == null || oldPlaylist.size() == 0) {
        audioActivity.audioService.setPlaylist(audioActivity.playlist);
        audioActivity.audioService.prepare();
        audioActivity.audioService.setOptions(Audio47545.access$4600());
      } else if (audioActivity.playlist.matches(oldPlaylist)) {
        audioActivity.playlist = oldPlaylist;
        audioActivity.audioService.prepare();
        audioActivity.audioService.setOptions(Audio47545.access$4600());
        Audio47545.access$4600();
        PlaylistAdapter listAdapter = (PlaylistAdapter) audioActivity.getListAdapter();
        if (listAdapter != null) {
          listAdapter.setPlaylist(oldPlaylist);
        }
      }
      Audio47545.access$4600();
      // A selection made before binding is applied only now that the service exists.
      if (audioActivity.selectionPending) {
        Audio47545.access$7200(audioActivity);
        Audio47545.access$7300(audioActivity);
      }
    }
    Audio47545.access$6700(audioActivity);
  }

  public final void onServiceDisconnected(ComponentName componentName) {
    // Only the flag is cleared; the audioService reference is kept.
    audioActivity.serviceBound = false;
  }
}
