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
      Audio74424 owner = this.activity;
      // The UI is refreshed before the playlist reconciliation and refreshed again if the service
      // is already paused.
      Audio74424.refreshPlaybackUi();
      if(this.activity.audioService.getPlaybackState() == PlaybackState.Paused) {
         Audio74424.resumePlaybackUi(this.activity);
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist servicePlaylist = this.activity.audioService.getPlaylist();
         // An empty service takes the activity's playlist; a non-empty but different one wins
         // instead and replaces the activity's list and the adapter's data.
         if(servicePlaylist == null || servicePlaylist.size() == 0) {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.prepare();
            AudioService playbackService = this.activity.audioService;
            owner = this.activity;
            playbackService.setPlaybackMode(Audio74424.currentListPosition());
         } else if(this.activity.playlist.isDifferent(servicePlaylist)) {
            this.activity.playlist = servicePlaylist;
            this.activity.audioService.prepare();
            AudioService playbackService = this.activity.audioService;
            owner = this.activity;
            playbackService.setPlaybackMode(Audio74424.currentListPosition());
            owner = this.activity;
            Audio74424.currentListPosition();
            PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
            if(adapter != null) {
               adapter.setPlaylist(servicePlaylist);
            }
         }

         owner = this.activity;
         Audio74424.currentListPosition();
         // The view and service state are synced only when the activity flagged a pending sync.
         if(this.activity.needsPlaylistSync) {
            Audio74424.syncPlaylistView(this.activity);
            Audio74424.syncServiceState(this.activity);
         }
      }

      Audio74424.finishServiceSetup(this.activity);
   }
}
