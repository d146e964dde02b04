package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and reconciles the activity's playlist with the one the
 * service already holds.
 */
final class AudioServiceConnection3 implements ServiceConnection {
	final Audio63061 activity;

	AudioServiceConnection3(Audio63061 audioActivity)
	{
		activity = audioActivity;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		activity.serviceBound = true;
		activity.updateSeekBar();
		// A paused service gets its blinking time view before the playlist is compared.
		if(activity.audioService.getState() == PlayerState.Paused)
			activity.ticker.start();
		if(activity.playlist != null && activity.audioService != null)
		{
			Playlist playlist = activity.audioService.getPlaylist();
			// A non-empty service playlist wins when it is the same playlist, and the list adapter
			// is pointed at it.
			if(playlist != null && playlist.size() != 0)
			{
				if(activity.playlist.isSamePlaylist(playlist))
				{
					activity.playlist = playlist;
					activity.audioService.syncPlaylist();
					activity.audioService.setLoggingEnabled(Audio63061.enabled);
					PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
					if(playlistadapter != null)
						playlistadapter.setPlaylist(playlist);
				}
			} else
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.syncPlaylist();
				activity.audioService.setLoggingEnabled(Audio63061.enabled);
			}
			// The first track plays only when a refresh is pending and a playlist exists.
			if(activity.listNeedsRefresh)
			{
				activity.playTrack(0);
				activity.listNeedsRefresh = false;
			}
		}
		// Runs on every connect, even when the activity has no playlist.
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		activity.serviceBound = false;
	}
}
