package fr.eldedex.corancomplet;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's tracks in a screen's list, one row per item with the screen's row layout:
 * the title in android.R.id.text1 and the description in android.R.id.text2 (either may be
 * left out of the layout). The current track's row is activated and its title bold.
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutId;
    /**
     * May be null, in which case the list shows no rows. setPlaylist swaps it when the screen
     * takes the service's instance.
     */
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    /** Shows another playlist in the same list. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return playlist != null ? playlist.size() : 0; }

    /** The AudioItem at position. */
    @Override
    public Object getItem(int position) { return playlist != null ? playlist.getItem(position) : null; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old values, so every field set below is set for both cases: the
        // typeface, the activation and an empty text for a missing item.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
        AudioItem item = (AudioItem) getItem(position);
        boolean current = playlist != null && playlist.isCurrentIndex(position);
        TextView title = (TextView) row.findViewById(android.R.id.text1);
        TextView description = (TextView) row.findViewById(android.R.id.text2);
        if (title != null) {
            title.setText(item != null ? item.getTitle() : "");
            title.setTypeface(current ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
        if (description != null) description.setText(item != null ? item.getDescription() : "");
        // Activation marks the current row, and recycling clears it on every other row.
        row.setActivated(current);
        return row;
    }
}
