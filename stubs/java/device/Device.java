/*
 * Stand-in for the phone that the app runs on, under Robolectric: music in its media store (rows
 * in Robolectric's media provider, with their durations known to Robolectric's MediaPlayer), the
 * system's part of binding MusicService, and the launcher that starts the app.
 */
package device;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import pair.music.local.MainActivity;
import pair.music.local.service.MusicService;

import static org.robolectric.Shadows.shadowOf;

public class Device {
    private static ServiceController<MusicService> service;

    /**
     * Puts a song in the media store and returns the path that the store gave it.
     */
    public static String addSong(String title, String artist, String album, int durationMs) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            String path = cursor.getString(0);
            // No audio file exists at this path; the duration is registered with
            // ShadowMediaPlayer, where a real MediaPlayer reads it from the file.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
            return path;
        }
    }

    /**
     * Starts the app as a tap on its icon does: a new process (the static players, songs and
     * positions start empty), MusicService ready to be bound, and the manifest's launcher activity.
     */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        // Only these statics are reset; a real new process starts every static field afresh.
        MainActivity.nowPositionLeft = 0;
        MainActivity.nowPositionRight = 0;
        MainActivity.nowDurationLeft = 0;
        MainActivity.nowDurationRight = 0;
        MusicService.leftMediaPlayer = null;
        MusicService.rightMediaPlayer = null;
        MusicService.song = null;
        MusicService.songRight = null;
        MusicService.positionLeft = 0;
        MusicService.positionRight = 0;
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, MusicService.class);
        service = Robolectric.buildService(MusicService.class, bind);
        // onBind runs here, before service.create() in open calls onCreate; Android always calls
        // onCreate first.
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.get().onBind(bind));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(launcher);
    }

    /**
     * Runs the activity that the app started last, as the system does with startActivity.
     */
    public static ActivityController<? extends Activity> next() throws ClassNotFoundException {
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> activity = Robolectric.buildActivity(type, intent).create();
        // BIND_AUTO_CREATE: the system creates the service once the activity that binds it has
        // left onCreate, then connects it.
        if (service != null && !shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty()) {
            service.create();
            service = null;
        }
        return activity.start().postCreate(null).resume().visible();
    }
}
