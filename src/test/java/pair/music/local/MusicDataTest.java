/*
 * Tests the two data helpers with no screen. It checks SongUtil's time label and ScanMusicUtils'
 * scan of the Robolectric media store, filled through Device and through a direct insert.
 */
package pair.music.local;

import android.content.ContentValues;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import device.Device;
import pair.music.local.model.Song;
import pair.music.local.util.ScanMusicUtils;
import pair.music.local.util.SongUtil;

import static org.junit.Assert.*;

/**
 * The scan of the media store and the time labels that the lists and seek bars show.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDataTest {

    @Test
    public void timeLabelsAreMinutesAndSeconds() {
        assertEquals("00:00", SongUtil.timeToString(0));
        // 59999 ms is cut down to 59 s rather than rounded up to a minute.
        assertEquals("00:59", SongUtil.timeToString(59999));
        assertEquals("01:01", SongUtil.timeToString(61000));
        // Minutes run past 59 instead of rolling into hours.
        assertEquals("75:00", SongUtil.timeToString(75 * 60000));
    }

    @Test
    public void scanFindsOnlyMusicInStoreOrder() {
        // An empty store must give an empty list.
        assertTrue(ScanMusicUtils.getMusicData(RuntimeEnvironment.getApplication()).isEmpty());
        // The titles are added out of alphabetical order, so the result must follow insertion
        // order by id, not title order.
        String first = Device.addSong("Zed", "Anna", "First", 61000);
        ContentValues ringtone = new ContentValues();
        ringtone.put(MediaStore.Audio.Media.TITLE, "Ring");
        // A row with music flag 0 must be filtered out, leaving two songs.
        ringtone.put(MediaStore.Audio.Media.IS_MUSIC, 0);
        ringtone.put(MediaStore.Audio.Media.DISPLAY_NAME, "Ring.ogg");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringtone);
        Device.addSong("Abe", "Bert", "Second", 125000);

        List<Song> songs = ScanMusicUtils.getMusicData(RuntimeEnvironment.getApplication());
        assertEquals(2, songs.size());
        Song song = songs.get(0);
        assertEquals("Zed", song.getName());
        assertEquals("Anna", song.getSinger());
        assertEquals("First", song.getAlbum());
        assertEquals(61000, song.getDuration());
        // The path must be the one Device reported when the song was added.
        assertEquals(first, song.getPath());
        assertEquals("Abe", songs.get(1).getName());
    }
}
