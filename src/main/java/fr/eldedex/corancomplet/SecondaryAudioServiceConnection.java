package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Audio63072 to the audio service and reconciles its playlist with the service's.
 */
final class SecondaryAudioServiceConnection implements ServiceConnection {
	final Audio63072 activity;

	SecondaryAudioServiceConnection(Audio63072 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		activity.serviceBound = true;
		activity.initPlayer();
		Audio63072.updateControls();
		// A paused service has its playback restored before the playlists are compared.
		if(activity.audioService.getState() == PlaybackState.Paused)
			Audio63072.restorePlayback(activity);
		AudioService audioservice;
		if(activity.playlist != null && activity.audioService != null)
		{
			Playlist playlist = activity.audioService.getPlaylist();
			// A non-empty, different service playlist replaces the activity's, and the adapter
			// follows it.
			if(playlist != null && playlist.size() != 0)
			{
				if(activity.playlist.isDifferent(playlist))
				{
					activity.playlist = playlist;
					activity.audioService.reload();
					audioservice = activity.audioService;
					audioservice.setMode(Audio63072.getPlaybackMode());
					Audio63072.getPlaybackMode();
					PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
					if(playlistadapter != null)
						playlistadapter.updatePlaylist(playlist);
				}
			} else
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.reload();
				audioservice = activity.audioService;
				audioservice.setMode(Audio63072.getPlaybackMode());
			}
			Audio63072.getPlaybackMode();
			// Queue and selection restore only runs when pending and a playlist exists.
			if(activity.restorePending)
			{
				Audio63072.restoreQueue(activity);
				Audio63072.restoreSelection(activity);
			}
		}
		// Runs on every connect, even without a playlist.
		Audio63072.finishConnect(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		activity.serviceBound = false;
	}
}
