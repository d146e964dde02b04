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
		activity.initPlayer();
		Audio63061.updateControls();
		// A paused service gets its playback view restored before the playlist is compared.
		if(activity.audioService.getState() == PlaybackState.Paused)
			Audio63061.restorePlayback(activity);
		AudioService audioservice;
		if(activity.playlist != null && activity.audioService != null)
		{
			Playlist playlist = activity.audioService.getPlaylist();
			// A non-empty service playlist wins when it differs, and the list adapter is pointed
			// at it.
			if(playlist != null && playlist.size() != 0)
			{
				if(activity.playlist.isDifferent(playlist))
				{
					activity.playlist = playlist;
					activity.audioService.reload();
					audioservice = activity.audioService;
					audioservice.setMode(Audio63061.getPlaybackMode());
					Audio63061.getPlaybackMode();
					PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
					if(playlistadapter != null)
						playlistadapter.updatePlaylist(playlist);
				}
			} else
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.reload();
				audioservice = activity.audioService;
				audioservice.setMode(Audio63061.getPlaybackMode());
			}
			Audio63061.getPlaybackMode();
			// Queue and selection are restored only when a restore is pending and a playlist
			// exists.
			if(activity.restorePending)
			{
				Audio63061.restoreQueue(activity);
				Audio63061.restoreSelection(activity);
			}
		}
		// Runs on every connect, even when the activity has no playlist.
		Audio63061.finishConnect(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		activity.serviceBound = false;
	}
}
