/*
 * Robolectric checks of Playlist navigation under each repeat and playlist mode, AudioItem
 * parceling and TimeFormatter output. Every playlist comes from playlist(), four tracks a to d, so
 * indexes run from 0 to 3.
 */
package fr.eldedex.corancomplet;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private static Playlist playlist(PlaylistMode mode, RepeatMode repeat) {
        String[] files = {"a", "b", "c", "d"};
        // One array serves as files, titles and descriptions, and the track-type array is empty.
        return new PlaylistExpander("Audio1/list", "").setTracks(files, files, files, new String[0])
                .setPlaylistMode(mode).setRepeatMode(repeat).build();
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        Playlist off = playlist(PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
        // From a fresh playlist, a manual next lands on 0 and previous wraps to 3, even with
        // repeat OFF.
        off.moveToNext(AdvanceReason.MANUAL);
        assertEquals(0, off.getCurrentIndex());
        off.moveToPrevious();
        assertEquals(3, off.getCurrentIndex());
        off.moveToNext(AdvanceReason.MANUAL);
        assertEquals("a manual next wraps", 0, off.getCurrentIndex());
        off.setCurrentIndex(3);
        // Unlike the manual wrap, an automatic advance past index 3 ends the list at -1.
        off.moveToNext(AdvanceReason.AUTOMATIC);
        assertEquals("the list ends", -1, off.getCurrentIndex());

        Playlist one = playlist(PlaylistMode.SEQUENTIAL, RepeatMode.ONE_TRACK);
        one.setCurrentIndex(1);
        // ONE_TRACK holds index 1 on an automatic advance, yet a manual next still moves to 2.
        one.moveToNext(AdvanceReason.AUTOMATIC);
        assertEquals(1, one.getCurrentIndex());
        one.moveToNext(AdvanceReason.MANUAL);
        assertEquals(2, one.getCurrentIndex());

        Playlist all = playlist(PlaylistMode.SEQUENTIAL, RepeatMode.ALL_TRACKS);
        all.setCurrentIndex(3);
        all.moveToNext(AdvanceReason.AUTOMATIC);
        assertEquals(0, all.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEveryTrackOnceFromTheCurrentOneAndGoesBackTheSameWay() {
        Playlist p = playlist(PlaylistMode.SHUFFLE, RepeatMode.OFF);
        p.setCurrentIndex(2);
        // Index 2 is set before shuffle(), so the shuffled order starts at track 2.
        p.shuffle();
        int[] played = new int[4];
        Set<Integer> seen = new HashSet<Integer>();
        // Four automatic advances visit each track once; the fourth runs off the end to -1 under
        // OFF.
        for (int i = 0; i < 4; i++) {
            played[i] = p.getCurrentIndex();
            seen.add(played[i]);
            p.moveToNext(AdvanceReason.AUTOMATIC);
        }
        assertEquals(2, played[0]);
        assertEquals(4, seen.size());
        assertEquals(-1, p.getCurrentIndex());
        // Previous from the last track played steps back through the shuffled order to the one
        // before it.
        p.setCurrentIndex(played[3]);
        p.moveToPrevious();
        assertEquals(played[2], p.getCurrentIndex());
        p.setPlaylistMode(PlaylistMode.SEQUENTIAL);
        p.moveToNext(AdvanceReason.MANUAL);
        // In SEQUENTIAL mode next is index plus 1 modulo 4; if played[2] is 3, it moves to 0.
        assertEquals((played[2] + 1) % 4, p.getCurrentIndex());
    }

    @Test
    public void anItemCrossesAParcelWhole() {
        AudioItem item = new AudioItem("http://localhost:8089/a.wav", "T", "D", TrackType.REMOTE, "Ar", "Al", "1999");
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewound before reading, since a Parcel reads from its current position.
        parcel.setDataPosition(0);
        AudioItem back = AudioItem.CREATOR.createFromParcel(parcel);
        assertTrue(AudioItem.isSame(item, back));
        assertEquals("T D Ar Al 1999", back.getTitle() + " " + back.getDescription() + " " + back.getArtist() + " " + back.getAlbum() + " " + back.getYear());
        // An http REMOTE item counts as both cacheable and shareable.
        assertTrue(back.isCacheable() && back.hasShareableUri());
    }

    @Test
    public void timesShowMinutesAndSecondsThenHours() {
        // format takes milliseconds and drops the remainder: 65999 ms is 65 s, shown as 1:05, and
        // 3723000 ms is 1 h 2 min 3 s.
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("1:05", TimeFormatter.format(65999));
        assertEquals("1:02:03", TimeFormatter.format(3723000));
    }
}
