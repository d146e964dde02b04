/*
 * Connects the activity to the playback service and reconciles their playlists. On connect it
 * stores the service, refreshes the seek bar, starts the time blink if playback is paused, then
 * either hands the activity's playlist to a service with none or, when the service already holds
 * the same playlist, adopts the service's instance in both the activity and its list adapter. A
 * service holding a different playlist is left untouched. Disconnect only clears the connected
 * flag.
 */
package fr.eldedex.corancomplet;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioBrowserPlaybackConnection implements ServiceConnection
{
	AudioBrowserPlaybackConnection(Audio47574 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.serviceConnected = true;
		activity.updateSeekBar();
		if (activity.audioService.getState() == PlayerState.Paused)
		{
			activity.startTimeBlink();
		}
		
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist activePlaylist = activity.audioService.getPlaylist();
			
			// An empty service playlist counts the same as none, so the activity's playlist is
			// pushed and synced.
			if (activePlaylist == null || activePlaylist.size() == 0)
			{
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.syncPlaylist();
				activity.audioService.setLoggingEnabled(Audio47574.logEnabled);
			}
			else
			{
				if (activity.playlist.isSamePlaylist(activePlaylist))
				{
					// The activity then refers to the service's own playlist object, so both share
					// one list.
					activity.playlist = activePlaylist;
					activity.audioService.syncPlaylist();
					activity.audioService.setLoggingEnabled(Audio47574.logEnabled);
					PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
					
					if (adapter != null)
					{
						adapter.setPlaylist(activePlaylist);
					}
				}
			}
			
			// A pending reload is handled only when the activity has a playlist, after the
			// playlist choice above.
			if (activity.reloadPending)
			{
				activity.refreshListView(activity.getListView());
			}
		}
		
		activity.updateModeIcons();
		return;
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.serviceConnected = false;
		return;
	}
	
	final Audio47574 activity;
}
