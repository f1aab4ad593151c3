/*
 * Queries the media store's external audio table for rows whose music flag is not zero, sorted by
 * id, and turns each row into a Song in that order.
 */
package pair.music.local.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import pair.music.local.model.Song;

public class ScanMusicUtils {

    /**
     * The music in the device's media store, in the order of its ids. MainActivity and
     * MusicService each scan and pass indexes into this list to each other, so the order must not
     * change between scans.
     */
    public static List<Song> getMusicData(Context context) {
        List<Song> list = new ArrayList<>();
        // The projection order fixes the cursor indexes read below: 0 title, 1 artist, 2 album, 3
        // duration, 4 path. The filter binds "0", so rows flagged as not music are left out.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, MediaStore.Audio.Media._ID);
        // A null cursor gives an empty list, so callers always get a list back.
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            list.add(new Song(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getInt(3), cursor.getString(4)));
        }
        cursor.close();
        return list;
    }
}
