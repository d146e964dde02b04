package fr.eldedex.corancomplet;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This service manages a Playlist and keeps track of the status of it.
 * Playlist is a static member, so that it can be easily used across
 * different threads. This service can load a playlist from a file,
 * expand it with the tracks listed in string array resources and
 * store a playlist to a file, so that the file can be retrieved later.
 * The status is kept in the shared preferences.
 * In order to communicate with this service, one must send the appropriate 
 * Intent. To properly receive back the notification from the service (in the
 * form of Intents) it is required to register a BroadcastReceiver that is capable
 * of handling each of the following actions:
 * <ul>
 * <li>PLAYLIST_LOADED: playlist loaded (OK)</li>
 * <li>PLAYLIST_NOT_LOADED: playlist not loaded</li>
 * <li>PLAYLIST_EXPANDED: playlist expanded (OK)</li>
 * <li>PLAYLIST_SAVED: playlist saved (OK)</li>
 * <li>ERROR: operation failed or cancelled</li>
 * </ul>
 * The STATUS extra tells the cause, e.g. an error while reading or a file
 * that was not found.
 *  
 * @see Playlist
 */
public class Audio47907_PlaylistManager extends IntentService {
		
	private static Playlist currentPlaylist = null;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled = false;
	
	private volatile PlaylistStorage storage = null;
	private volatile PlaylistExpander expander = null;

	static Playlist getCurrentPlaylist() {
		return Audio47907_PlaylistManager.currentPlaylist;
	}

	/**
	 * Reads the current status of the PlaylistManager from the shared
	 * preferences, so that it is not lost when the Activities are moved
	 * to or from the Foreground.
	 * @param ctxw
	 * @return
	 */
	static PlaylistStatus getStatus(ContextWrapper ctxw) {
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
		// Each manager class keeps its own preferences file, so this status is separate from that
		// of any other manager class.
		SharedPreferences sp = ctxw.getSharedPreferences("fr.eldedex.corancomplet.Audio47907.PlaylistManager", MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			// valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
			// name. When the key is absent the result stays UNKNOWN.
			retVal = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return retVal;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio47907_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Reads the status by using the getStatus() method and returns true if
	 * the service status is "EXPANDING".
	 * @param ctxw it can be a Context or an Activity, for example
	 * @return
	 */
	static boolean isExpanding(ContextWrapper ctxw) {
		return getStatus(ctxw) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reads the status by using the getStatus() method and returns true if
	 * the service status is "LOADING" or "EXPANDING".
	 * @param ctxw it can be a Context or an Activity, for example
	 * @return
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctxw) {
		PlaylistStatus status = getStatus(ctxw);
		// EXPANDING counts as loading because expansion builds a new playlist from the one already
		// loaded.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Reads the status by using the getStatus() method and returns true if
	 * the service status is "SAVING" or "EXPANDING".
	 * @param ctxw it can be a Context or an Activity, for example
	 * @return
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctxw) {
		PlaylistStatus status = getStatus(ctxw);
		// EXPANDING also counts as saving because an EXPAND request may save the result once it is
		// built.
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	
	public Audio47907_PlaylistManager() {
		super("Audio47907_PlaylistManager");
	}

	/**
	 * @param filename the file the playlist is read from.
	 * @param max maximum age (in milliseconds) of the file. If max is <= 0,
	 * then the age is not checked.
	 * 
	 * @return the loaded playlist, or null if it could not be loaded
	 * or the file is too old
	 */
	private Playlist loadPlaylist(String filename, long max) {
		Playlist playlist = null;
		
		// The field is replaced before open(), so a CANCEL arriving now reaches this storage
		// object and not an older one.
		storage = new PlaylistStorage();

		if (storage != null) {
			try {
				long startTime = System.currentTimeMillis(); // start time
				storage.load(this, filename);
				if (!storage.isCancelled() && storage.hasFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
				if (!storage.isCancelled() && !storage.hasFailed()) {
					// The start time is taken before open(), so the age is measured from when the
					// request began. For example, with max 86,400,000 and a file modified
					// 90,000,000 ms earlier, the age is over the limit, the status becomes STALE
					// and null is returned.
					long age = startTime - storage.timestamp;
	
					// A negative age means the file's time is later than the start time. When max
					// is positive, such a file is treated as STALE.
					if (max > 0 && (age < 0 || age > max)) {
						this.setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.readPlaylist(this);
						// If readPlaylist throws, FRESH is never set and the catch below records
						// ERROR_LOADING.
						this.setStatus(PlaylistStatus.FRESH);
					}
		
				}
			} catch (FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		boolean error = false;
		// An empty or null filename, or no current playlist, is reported as ERROR_SAVING without
		// touching storage.
		if (playlist != null && filename != null && !"".equals(filename)) {
			this.setStatus(PlaylistStatus.SAVING);

			storage = new PlaylistStorage(playlist);

			if (storage != null) {
				try {
					storage.save(this, filename);
					this.setStatus(PlaylistStatus.SAVED);
					
					// Signals that the playlist was saved successfully
					Intent i = new Intent();
					i.setAction("fr.eldedex.corancomplet.Audio47907.PlaylistManager.broadcast.PLAYLIST_SAVED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					i.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", filename);
					this.sendBroadcast(i);			
					
				} catch (IOException e) {
					e.printStackTrace();
					error = true;
				}
			}
		} else {
			error = true;
		}
		
		if (error) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status  = status;

		SharedPreferences sp = this.getSharedPreferences("fr.eldedex.corancomplet.Audio47907.PlaylistManager", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString("STATUS", status.name());
				// commit() writes synchronously, so getStatus() in other components sees the new
				// value before any broadcast that follows.
				spe.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();

		i.setAction("fr.eldedex.corancomplet.Audio47907.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// This reads the status field, so setStatus must be called before this method.
		i.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			i.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			i.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		this.sendBroadcast(i);

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Attempting to stop all the threads. 
		if (status != PlaylistStatus.SAVING) {
			if (storage != null && (storage.isRunning() || storage.isPending())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("fr.eldedex.corancomplet.Audio47907.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME");
				// The default max age is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. This
				// product fits in an int.
				long maxAge = intent.getLongExtra("fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				if (filename == null || "".equals(filename)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				} else {
	
					Playlist playlist = loadPlaylist(filename, maxAge);
	
					// Cancellation takes priority over the outcome of the load, even when a
					// playlist was read.
					if (cancelled || (storage != null && storage.isCancelled())
								  || (expander != null && expander.isCancelled())) {
						// Signals that the thread was interrupted
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if (playlist == null) {
						// Signals that the playlist was not loaded
						Intent i = new Intent();
						i.setAction("fr.eldedex.corancomplet.Audio47907.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS is STALE, NOT_FOUND or ERROR_LOADING, whichever loadPlaylist set
						// last.
						i.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.STATUS", status.name());
						i.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(i);			
					} else {
						// Signals that the playlist was loaded
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction("fr.eldedex.corancomplet.Audio47907.PlaylistManager.broadcast.PLAYLIST_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is published before the broadcast, so receivers calling
							// getCurrentPlaylist() get the new one.
							Audio47907_PlaylistManager.currentPlaylist = playlist;
							i.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME", filename);
							this.sendBroadcast(i);			
						}
					}
				}
			} else if ("fr.eldedex.corancomplet.Audio47907.PlaylistManager.action.EXPAND".equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				
				// Reading the current playlist (previously loaded)
				Playlist playlist = Audio47907_PlaylistManager.currentPlaylist;
				if (playlist != null) {
					// The id is taken before expanding, so any error reports the playlist that was
					// being expanded.
					String oldPlaylistId = playlist.getId();
	
					// The ids default to 0. They must name string-array resources for
					// getStringArray to succeed.
					int resFiles = intent.getIntExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID", 0);
					int resTitles = intent.getIntExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID", 0);
					int resDescriptions = intent.getIntExtra("fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int resTypes = intent.getIntExtra("fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME");
					// A missing filename gives null here, and !"".equals(null) is true. In that
					// case savePlaylist rejects the null name and broadcasts ERROR_SAVING.
					boolean toSave = !"".equals(filename) && intent.getBooleanExtra("fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	
					Playlist newPlaylist = null;
					
					if (cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist.getId());
						return;
	
					} else {
						if (playlist != null) {
							Resources resources = this.getResources();
							if (resources != null) {
								expander = new PlaylistExpander(playlist.getId(), playlist.getName());
								if (expander != null) {
									String[] files = resources.getStringArray(resFiles);
									String[] titles = resources.getStringArray(resTitles);	
									String[] descriptions = resources.getStringArray(resDescriptions);	
									String[] types = resources.getStringArray(resTypes);	
							
									newPlaylist = expander.setExpandMode(playlist.getExpandMode()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).setOwner(playlist.getOwner()).setTracks(files, titles, descriptions, types).build();
								}
							}
						}
					}
	
					if (expander != null && expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, oldPlaylistId);
						
					} else if (newPlaylist == null) {
						// Signals that the playlist was not expanded
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, oldPlaylistId);
					} else {
						this.setStatus(PlaylistStatus.EXPANDED);
						
						// Signals that the playlist was expanded successfully
						if (newPlaylist != null) {
							Intent i = new Intent();
							i.setAction("fr.eldedex.corancomplet.Audio47907.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The new playlist replaces the current one before any save, so a
							// later SAVE uses the expanded version.
							Audio47907_PlaylistManager.currentPlaylist = newPlaylist;
							i.putExtra("fr.eldedex.corancomplet.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							this.sendBroadcast(i);			
						}
						if (toSave) {
							// The save starts only after PLAYLIST_EXPANDED has been sent, so
							// receivers get EXPANDED before SAVED or ERROR.
							this.savePlaylist(newPlaylist, filename);
						}
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}

			} else if ("fr.eldedex.corancomplet.Audio47907.PlaylistManager.action.SAVE".equals(action)) {
				// Current playlist AND filename are required
				this.setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME");
				// Saves the current playlist to the given file
				this.savePlaylist(Audio47907_PlaylistManager.currentPlaylist, filename);
			} else if ("fr.eldedex.corancomplet.Audio47907.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}			
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is acted on here, on the main thread, because onHandleIntent runs queued intents
		// one at a time. A CANCEL waiting in that queue could not reach the work already running.
		// This is why the fields it touches are volatile.
		if (intent != null && "fr.eldedex.corancomplet.Audio47907.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			this.cancelled = true;
			if (this.status != PlaylistStatus.SAVING && this.storage != null) {
				this.storage.state = TaskState.CANCELLED;
			}
			if (this.expander != null) {
				this.expander.cancel();
			}
			// stopSelf leads to onDestroy, which cancels any storage or expander still running.
			this.stopSelf();
		}

		// The CANCEL intent is still queued, but onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
