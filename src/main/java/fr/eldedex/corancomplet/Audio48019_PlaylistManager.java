/*
 * Runs playlist jobs on a background worker: loading a saved playlist inventory from a file,
 * rebuilding the current playlist from string-array resources, and saving it back. Requests arrive
 * as intents whose action picks the job in onHandleIntent; each step records its progress through
 * setStatus, which keeps the status in a field and also persists it to private preferences so
 * other components can read it through the static getStatus helpers. Results go to a static
 * current playlist shared by every instance of the class, and every outcome is announced by a
 * broadcast. A cancel intent is handled at once in onStartCommand, setting flags that the worker
 * checks after loading or building.
 */
package fr.eldedex.corancomplet;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio48019_PlaylistManager extends IntentService {
	/**
	 * Written only through setStatus, so it always matches the persisted value; broadcastError and
	 * the not-loaded broadcast read it, so the status must be set before they are called.
	 */
	private volatile PlaylistStatus status;							//	état courant du processus de chargement/expansion d'une liste de lecture
	/**
	 * Only ever set to true, by onStartCommand; since that also stops the service, a later
	 * instance starts again with false.
	 */
	private volatile boolean cancelled;								//	indicateur d'annulation d'un processus de chargement ou d'expansion en cours
	/**
	 * Replaced by every load and save; cancellation paths mark it cancelled unless a save is under
	 * way, so a write is never interrupted.
	 */
	private volatile PlaylistStorage storage;						//	chargement/sauvegarde des listes de lecture
	private volatile PlaylistExpander expander;						//	expandeur des listes de lecture
	/**
	 * Static, so it outlives one run of the service: a load or expand replaces it only on success,
	 * and a save or expand reads it.
	 */
	private static Playlist currentPlaylist;						//	liste de lecture courante

	/**
	 * Returns the parsed playlist only when the file loaded and is fresh; every other outcome
	 * returns null and leaves its reason in status (STALE, NOT_FOUND or ERROR_LOADING), which the
	 * caller forwards.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;

		if ((storage = new PlaylistStorage()) != null) {							//	instantiation de par défaut du stockage des listes de lecture

			try {
				// The clock is read before loading, so the age is measured from the moment the
				// request started.
				long timestamp = System.currentTimeMillis();
				storage.load(this, filename);										//Chargement de l'inventaire de la liste de lecture demandée

				if (!storage.isCancelled() && !storage.hasFailed()) {				//si le chargement n'a été ni annulé ni en échec

					long age = timestamp - storage.timestamp;						//vérification de son âge

					// A maxAge of zero or less turns the check off; a stored time in the future
					// counts as stale. Example: maxAge 86400000 and a file saved 90000000 ms
					// earlier gives an age above the limit, so STALE and null.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {					//si l'âge dépasse le maximum défini
						setStatus(PlaylistStatus.STALE);							//	statut périmé
					}
					else {															//	sinon, l'inventaire est parsé et
						result = storage.readPlaylist(this);								//	encapsulé dans un objet liste de lecture

						setStatus(PlaylistStatus.FRESH);							//	statut inventaire chargé et frais
					}

				}
				else if (storage.hasFailed()) {										//sinon, si le chargement a échoué
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {										//Le fichier inventaire n'existe pas
				setStatus(PlaylistStatus.NOT_FOUND);								//	statut absent du système de fichier
			}
			catch (IOException e) {													//	erreur de chargement
				e.printStackTrace();

				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		}

		return result;										//	retour de la liste de lecture ou de null
	}

	/**
	 * Rejects a null playlist or a null or empty name with ERROR_SAVING, otherwise writes through
	 * a fresh storage and broadcasts the saved filename, or an error if the write throws.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);

			broadcastError(filename, null);
		}
		else {
			// Set again here because the expand path calls this while the status is still
			// EXPANDED, and SAVING is what keeps cancellation away from the storage.
			setStatus(PlaylistStatus.SAVING);

			if ((storage = new PlaylistStorage(playlist)) != null) {
				try {
					storage.save(this, filename);								// 	stockage de l'inventaire

					setStatus(PlaylistStatus.SAVED);							//	statut enregistrement terminé

					Intent intent = new Intent();

					intent.setAction(ACTION_PLAYLIST_SAVED);	//	identifiant de l'action diffusée (filtrage)
					intent.addCategory(Intent.CATEGORY_DEFAULT);

					intent.putExtra(EXTRA_FILENAME,  filename);

					sendBroadcast(intent);
				}
				catch (IOException e2) {
					e2.printStackTrace();

					setStatus(PlaylistStatus.ERROR_SAVING);

					broadcastError(filename, null);
				}

			}

		}
	}

	/**
	 * commit() writes synchronously, so getStatus called from another component sees the new value
	 * as soon as this returns.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;

		SharedPreferences preferences = getSharedPreferences(PREFS_ID, MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString(PREF_STATUS, value.name());

				editor.commit();
			}
		}
	}

	/**
	 * The filename and id extras are added only when non-null, so receivers must treat both as
	 * optional.
	 */
	private void broadcastError(String filename, String id) {
		Intent intent = new Intent();

		intent.setAction(ACTION_ERROR);			//	identifiant de l'action diffusée (filtrage)
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(EXTRA_STATUS, status.name());

		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);

		if (id != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, id);

		sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {

		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {

		currentPlaylist = playlist;
	}

	/**
	 * Reads the persisted status and falls back to UNKNOWN when none has been written yet; valueOf
	 * throws if the stored text is not the name of a constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFS_ID, MODE_PRIVATE);

		if (preferences != null) {
			if (preferences.contains(PREF_STATUS))
				status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Each of these predicates reads the persisted status once, so two conditions are tested
	 * against one consistent value.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * IntentService uses this name for its worker thread; the status starts as UNKNOWN, but only
	 * in memory until the first setStatus.
	 */
	public Audio48019_PlaylistManager() {
		super("Audio48019_PlaylistManager");

		status = PlaylistStatus.UNKNOWN;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A running save is left alone, while a pending or running load and a pending or running
	 * expansion are cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()))
			storage.state = TaskState.CANCELLED;

		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	/**
	 * Runs on the main thread while onHandleIntent works on the worker, which is why a cancel
	 * takes effect during a job. The cancel intent is still passed on and queued, but
	 * onHandleIntent matches none of its branches and ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (status != PlaylistStatus.SAVING && storage != null)
					storage.state = TaskState.CANCELLED;

				if (expander != null)
					expander.cancel();

				stopSelf();
			}

		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {										//action demandée : chargement des informations depuis un inventaire de la liste de lecture
				setStatus(PlaylistStatus.LOADING);										//	statut courant : chargement en cours

				String filename = intent.getStringExtra(EXTRA_FILENAME);						//	le fichier inventaire à consulter

				// Without the extra, a one-day limit applies; passing 0 or a negative value
				// accepts a file of any age.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, FRESH_MAX_AGE);		//	âge maximum autorisé par défaut il est de 1 jour (86400000 ms)

				if (filename == null || "".equals(filename)) {							//	si le nom du fichier inventaire n'a pas été fourni
					setStatus(PlaylistStatus.ERROR_LOADING);						//	statut erreur de chargement

					broadcastError(filename, null);
				}
				else {																	//	autrement, nom de l'inventaire fourni
					Playlist result = loadPlaylist(filename, maxAge);						//	chargement de son contenu

					// Checked before the result, so a playlist that was loaded before a cancel is
					// discarded rather than published.
					if (cancelled || (storage != null && storage.isCancelled())			//	interruption du processus de chargement ?
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);					//	opération annulée

						broadcastError(filename, null);
					}
					else if (result != null) {										//	autrement, inventaire chargé
						if (result != null) {

							Intent i = new Intent();

							i.setAction(ACTION_PLAYLIST_LOADED);
							i.addCategory(Intent.CATEGORY_DEFAULT);

							// Only a successful load replaces the shared playlist; stale, missing
							// or failed loads keep the previous one.
							currentPlaylist = result;

							i.putExtra(EXTRA_FILENAME, filename);

							sendBroadcast(i);
						}

					}
					else {
						// Sent for a stale, missing or unreadable file, carrying the status
						// loadPlaylist left so receivers can tell these cases apart.
						Intent i = new Intent();

						i.setAction(ACTION_PLAYLIST_NOT_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);

						i.putExtra(EXTRA_STATUS, status.name());
						i.putExtra(EXTRA_FILENAME, filename);

						sendBroadcast(i);
					}

				}

			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist result = null;

				// Read once into a local, so the whole expansion works on one playlist even if the
				// static field changes.
				Playlist playlist = currentPlaylist;

				if (playlist != null) {
					String playlistId = playlist.getId();

					// Each id names a string-array resource; the four arrays are passed together
					// to setTracks.
					int filesId = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
					int titlesId = intent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
					int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
					int categoriesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RESOURCE_ID, 0);

					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// True when saving was requested and the name is not empty; a missing name
					// still passes and is later rejected by savePlaylist with ERROR_SAVING.
					boolean saving = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					// A cancel that arrived before building skips the resource reads entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, playlist.getId());

						return;
					}
					else {
						if (playlist != null) {

							Resources resources = getResources();

							if (resources != null) {
								// The new expander keeps the id and name of the current playlist,
								// and the builder chain copies over its expand, playlist and
								// repeat modes and its owner.
								expander = new PlaylistExpander(playlist.getId(), playlist.getName());

								if (expander != null) {
									String[] files = resources.getStringArray(filesId);
									String[] titles = resources.getStringArray(titlesId);
									String[] descriptions = resources.getStringArray(descriptionsId);
									String[] categories = resources.getStringArray(categoriesId);

									result = expander.setExpandMode(playlist.getExpandMode()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).setOwner(playlist.getOwner()).setTracks(files, titles, descriptions, categories).build();
								}

							}

						}

					}
					// A cancel that arrives while building wins over any result, and the shared
					// playlist keeps its old value.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, playlistId);
					}
					else if (result != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if (result != null) {

							Intent i = new Intent();

							i.setAction(ACTION_PLAYLIST_EXPANDED);
							i.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = result;

							i.putExtra(EXTRA_PLAYLIST_ID, result.getId());

							sendBroadcast(i);
						}

						// The save changes the status again, to SAVING and then to SAVED or
						// ERROR_SAVING, after EXPANDED has already been broadcast.
						if (saving) {
							savePlaylist(result, filename);
						}

					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, playlistId);
					}

				}
				else {
					// There is nothing to expand without a loaded playlist, so the error carries
					// neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);
				}

			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever playlist is current; a null playlist or a missing name ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}

		}

		return;
	}

	/**
	 * Prefixes the preference file and every action name, so this service's status and broadcasts
	 * are separate from those of any class using another prefix.
	 */
	private static final String AUTHORITY = "fr.eldedex.corancomplet.Audio48019.PlaylistManager";

	private static final String PREFS_ID = AUTHORITY;
	private static final String PREF_STATUS = "STATUS";

	private static final String ACTION_LOAD = AUTHORITY + ".action.LOAD";
	private static final String ACTION_EXPAND = AUTHORITY + ".action.EXPAND";
	private static final String ACTION_SAVE = AUTHORITY + ".action.SAVE";
	private static final String ACTION_CANCEL = AUTHORITY + ".action.CANCEL";

	/**
	 * The extra keys carry no per-class prefix, so a sender can use the same keys for every
	 * manager of this kind.
	 */
	private static final String EXTRA_FILENAME = "fr.eldedex.corancomplet.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "fr.eldedex.corancomplet.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RESOURCE_ID = "fr.eldedex.corancomplet.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RESOURCE_ID = "fr.eldedex.corancomplet.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RESOURCE_ID = "fr.eldedex.corancomplet.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RESOURCE_ID = "fr.eldedex.corancomplet.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "fr.eldedex.corancomplet.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS = "fr.eldedex.corancomplet.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "fr.eldedex.corancomplet.PlaylistManager.extra.PLAYLIST_ID";

	private static final String ACTION_PLAYLIST_LOADED = AUTHORITY + ".broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = AUTHORITY + ".broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = AUTHORITY + ".broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = AUTHORITY + ".broadcast.PLAYLIST_NOT_LOADED";

	private static final String ACTION_ERROR = AUTHORITY + ".broadcast.ERROR";

	/**
	 * One day in milliseconds, used when a load request gives no maximum age.
	 */
	private static final long FRESH_MAX_AGE = 86400000;
}
