package fr.eldedex.corancomplet;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache index: one CacheItem per track uri. It travels to AudioCacheSaver and back from
 * AudioCacheLoader as a Parcelable, and is stored as JSON: {"version":1,"items":[{uri, path,
 * available, state, progress}]}. The UI thread, the receivers and the tasks' worker threads all
 * call it, so every access takes its lock; the listener is called outside the lock.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * A LinkedHashMap keeps first-use order, so the JSON and the parcel list items in the same
     * order every time.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private String cacheFolder = "";
    private CacheListener listener;

    public AudioCacheMap() { }

    /** Set by AudioCacheService, which has the Context that the folder comes from. */
    synchronized void setCacheFolder(String folder) { this.cacheFolder = folder != null ? folder : ""; }

    /**
     * Callers must hold the lock. fromJson and CREATOR call this without it, but only on a new map
     * that no other thread can see yet.
     */
    private CacheItem entry(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = new CacheItem(fromUri);
            items.put(fromUri, item);
        }
        return item;
    }

    @Override
    public synchronized CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        // An unknown uri gets a fresh empty item that is not stored, so hasItem stays false and
        // writes to it are lost.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized String getCacheFolder() { return cacheFolder; }

    @Override
    public synchronized void setListener(CacheListener listener) { this.listener = listener; }

    @Override
    public synchronized void setProgress(String fromUri, int progress) { entry(fromUri).progress = progress; }

    @Override
    public void setProgressState(String fromUri, int progress, CacheState state) {
        // Progress and state are set under two separate locks, so another thread may briefly see
        // the new progress with the old state.
        setProgress(fromUri, progress);
        setStatus(fromUri, state);
    }

    /** Tells the listener only of a real change: the tasks write the same state on every pass. */
    @Override
    public void setStatus(String fromUri, CacheState state) {
        CacheListener l;
        synchronized (this) {
            CacheItem item = entry(fromUri);
            if (item.state == state) return;
            item.state = state;
            l = listener;
        }
        // The listener runs outside the lock, so a listener that calls back into this map or waits
        // on another thread cannot deadlock here.
        if (l != null) l.onStatusChanged(fromUri, state);
    }

    @Override
    public synchronized void setFilePath(String fromUri, String toPath) { entry(fromUri).filePath = toPath != null ? toPath : ""; }

    @Override
    public synchronized void setAvailable(String fromUri, boolean available) { entry(fromUri).available = available; }

    @Override
    public synchronized boolean hasItem(String fromUri) { return items.containsKey(fromUri); }

    @Override
    public synchronized boolean isCached(String fromUri) {
        CacheItem item = items.get(fromUri);
        return item != null && item.available;
    }

    @Override
    public synchronized CacheState getStatus(String fromUri) { return getItem(fromUri).state; }

    @Override
    public synchronized String getFilePath(String fromUri) { return getItem(fromUri).filePath; }

    /**
     * The uri's last path segment, made safe for a file name, then a hash of the whole uri so
     * that two tracks of the same name differ; the extension is kept ("tone_1a2b3c.wav").
     */
    @Override
    public String getLocalName(String fromUri) {
        String name = fromUri.replaceFirst("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        // With dot > 0, a name such as ".wav" keeps the whole text as its base and gets no
        // extension.
        int dot = name.lastIndexOf('.');
        String ext = dot > 0 ? name.substring(dot) : "";
        // The hash covers the full uri, query included, so two uris that differ only by query get
        // different names.
        return (dot > 0 ? name.substring(0, dot) : name) + "_" + Integer.toHexString(fromUri.hashCode()) + ext;
    }

    @Override
    public String generatePath(String fromUri) { return getCacheFolder() + "/" + getLocalName(fromUri); }

    synchronized JSONObject toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (CacheItem item : items.values())
            array.put(new JSONObject().put("uri", item.uri).put("path", item.filePath).put("available", item.available)
                    .put("state", item.state.name()).put("progress", item.progress));
        // fromJson does not read "version".
        return new JSONObject().put("version", 1).put("items", array);
    }

    /** A download that was running when the index was saved did not finish: it is QUEUED again. */
    static AudioCacheMap fromJson(JSONObject json) throws JSONException {
        AudioCacheMap map = new AudioCacheMap();
        // A missing "items" array throws JSONException, which the loader reports as ERROR.
        JSONArray array = json.getJSONArray("items");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            CacheItem item = map.entry(o.getString("uri"));
            // Missing fields fall back to "", false and 0.
            item.filePath = o.optString("path");
            item.available = o.optBoolean("available");
            // An unknown state name throws IllegalArgumentException here.
            item.state = CacheState.valueOf(o.optString("state", CacheState.NONE.name()));
            if (item.state == CacheState.DOWNLOADING) item.state = CacheState.QUEUED;
            item.progress = o.optInt("progress");
        }
        return map;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        // Fields are written in the same order that CREATOR reads them; both must change together.
        out.writeInt(items.size());
        for (CacheItem item : items.values()) {
            out.writeString(item.uri);
            out.writeString(item.filePath);
            out.writeInt(item.available ? 1 : 0);
            out.writeString(item.state.name());
            out.writeInt(item.progress);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // A repeated uri merges into one item, and the later entry's fields win. The same
            // holds in fromJson.
            for (int n = in.readInt(); n > 0; n--) {
                CacheItem item = map.entry(in.readString());
                item.filePath = in.readString();
                item.available = in.readInt() != 0;
                item.state = CacheState.valueOf(in.readString());
                item.progress = in.readInt();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) { return new AudioCacheMap[size]; }
    };
}
