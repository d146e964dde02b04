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
		activity.updateSeekBar();
		// A paused service has its paused look restored before the playlists are compared.
		if(activity.audioService.getState() == PlayerState.Paused)
			activity.startTimeBlink();
		if(activity.playlist != null && activity.audioService != null)
		{
			Playlist playlist = activity.audioService.getPlaylist();
			// A non-empty service playlist with the same id replaces the activity's, so the screen
			// and the service share one instance, and the adapter follows it.
			if(playlist != null && playlist.size() != 0)
			{
				if(activity.playlist.isSamePlaylist(playlist))
				{
					activity.playlist = playlist;
					activity.audioService.syncPlaylist();
					activity.audioService.setLoggingEnabled(Audio63072.verbose);
					PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
					if(playlistadapter != null)
						playlistadapter.setPlaylist(playlist);
				}
			} else
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.syncPlaylist();
				activity.audioService.setLoggingEnabled(Audio63072.verbose);
			}
			// The first track plays only when a refresh is pending and a playlist exists.
			if(activity.needsListRefresh)
			{
				activity.playTrack(0);
				activity.needsListRefresh = false;
			}
		}
		// Runs on every connect, even without a playlist.
		activity.updateIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		activity.serviceBound = false;
	}
}
