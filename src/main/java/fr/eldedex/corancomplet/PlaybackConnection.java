package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and reconciles its playlist with the activity's playlist.
 */
final class PlaybackConnection implements ServiceConnection {
   final Audio74424 activity;

   PlaybackConnection(Audio74424 activity) {
      this.activity = activity;
   }

   public final void onServiceDisconnected(ComponentName name) {
      this.activity.serviceBound = false;
   }

   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.activity.audioService = (AudioService)((ServiceBinder) service).getService();
      this.activity.serviceBound = true;
      this.activity.refreshSeekBar();
      // The time view blinks at once if the service is already paused.
      if(this.activity.audioService.getState() == PlayerState.Paused) {
         Audio74424.startTicker(this.activity);
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         // An empty service takes the activity's playlist; when the service holds the same
         // playlist, its instance replaces the activity's list and the adapter's data.
         if(servicePlaylist == null || servicePlaylist.size() == 0) {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.syncPlaylist();
            this.activity.audioService.setLoggingEnabled(Audio74424.loggingEnabled);
         } else if(this.activity.playlist.isSamePlaylist(servicePlaylist)) {
            this.activity.playlist = servicePlaylist;
            this.activity.audioService.syncPlaylist();
            this.activity.audioService.setLoggingEnabled(Audio74424.loggingEnabled);
            PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(servicePlaylist);
            }
         }

         // A play request deferred until the service connected is carried out now.
         if(this.activity.needsPlaylistSync) {
            Audio74424.playFirstTrack(this.activity);
            Audio74424.clearPlaylistSync(this.activity);
         }
      }

      Audio74424.updateIndicators(this.activity);
   }
}
