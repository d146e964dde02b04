/*
 * Mutable holder of a track's title, artist, album, file path and entry list, tied to a fixed
 * owner. Its package-private constructor ignores its byte argument and starts every text field
 * empty and the list empty.
 */
package fr.eldedex.corancomplet;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {
    final Object owner;
    String title;
    String artist;
    String album;
    String filePath;
    List entries;

    private TrackInfo(Object playlistOwner) {
        owner = playlistOwner;
        title = "";
        artist = "";
        album = "";
        filePath = "";
        entries = new ArrayList();
    }

    TrackInfo(Object playlistOwner, byte marker) {
        this(playlistOwner);
    }
}
