/*
 * Plays two songs at once from one scanned song list, one on each of two static MediaPlayer
 * objects. Each player is routed to the speakers through MediaPlayer.setVolume according to a
 * saved track mode. Commands arrive three ways: broadcasts carrying an action code or volumes, a
 * Bluetooth disconnect that pauses whatever plays, and the musicControl binder handed out by
 * onBind. Song indices, track mode and volumes are kept through ShareUtil so they survive
 * restarts, while the static positions, songs and players are shared by the service, its
 * receivers, the binder and the completion listeners. Play and pause go through postState, which
 * broadcasts the button state and song index for the screen and redraws the notification showing
 * both song names. The binder's toggle, seek and query calls act only on a player that prepare(),
 * setPath() or setPathRight() has already built.
 */
package pair.music.local.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.util.List;
import java.util.Timer;

import pair.music.local.MainActivity;
import pair.music.local.R;
import pair.music.local.model.Song;
import pair.music.local.share.ShareNames;
import pair.music.local.share.ShareUtil;
import pair.music.local.util.ScanMusicUtils;

public class MusicService extends Service {

    /**
     * Action of the command broadcast; its KEY_ACTION extra picks one of the six codes below, 0 to
     * 2 for the left player and 3 to 5 for the right one.
     */
    public static String ACTION = "up_service";
    public static final int ACTION_PRE = 0;
    public static final int ACTION_PLAY_PAUSE = 1;
    public static final int ACTION_NEXT = 2;
    public static final int ACTION_PRE_RIGHT = 3;
    public static final int ACTION_PLAY_PAUSE_RIGHT = 4;
    public static final int ACTION_NEXT_RIGHT = 5;

    public static String KEY_ACTION = "key_action";

    /**
     * Float extras of the ACTION_VOLUME broadcast; a missing one reads as -1, and the receiver
     * then falls back to the saved volume.
     */
    public static String MAIN_ACTIVITY_VOLUME_LEFT = "activity_volume_left";
    public static String ACTION_VOLUME = "service_volume";
    public static String MAIN_ACTIVITY_VOLUME_RIGHT = "activity_volume_right";
    /**
     * Extras of the MAIN_UPDATE_UI broadcast carrying the songlist index for the left or the right
     * side; postState sets only one of them per broadcast.
     */
    public static String MAIN_ACTIVITY_UI_TEXT = "activity_ui_text_key";
    public static String MAIN_ACTIVITY_UI_TEXT_RIGHT = "activity_ui_text_right_key";

    public static final String MUSIC_DURATION = "duration";
    public static final String CURRENT_POSITION = "currentPosition";
    public static String MAIN_UPDATE_UI = "activity_ui";
    public static String MAIN_ACTIVITY_UI_BTN = "activity_ui_btn_key";

    /**
     * Values of the MAIN_ACTIVITY_UI_BTN extra, telling the screen which side now plays or pauses.
     */
    public static final int UPDATE_UI_PLAY = 1;
    public static final int UPDATE_UI_PAUSE = 2;
    public static final int UPDATE_UI_PLAY_RIGHT = 3;
    public static final int UPDATE_UI_PAUSE_RIGHT = 4;

    /**
     * Indices into songlist of the current left and right songs, kept within the list size by
     * next() and the completion listeners; play() takes 0 to mean not yet loaded and then reads
     * the saved index.
     */
    public static int positionLeft = 0;
    public static int positionRight = 0;

    private Timer timer;

    private static final String TAG = "MusicService";

    private String path = null;
    private String pathRight = null;


    /**
     * Current songs for the notification and the binder's getters; while one is null the
     * notification shows an empty name for that side.
     */
    public static Song song ;
    public static Song songRight = null;
    private List<Song> songlist;

    /**
     * Static, so they persist beyond this service instance; every player change replaces these
     * fields, and the receivers, the binder and the listeners all read them.
     */
    public static MediaPlayer leftMediaPlayer ;
    public static MediaPlayer rightMediaPlayer ;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder; it keeps only a context, and all the state it acts on
        // lives in the service's fields.
        return new musicControl(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel that sendCustomViewNotification posts to, made once per service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(TAG, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }

        // The scan result is the list that every index in this class points into; next() returns
        // at once while it is empty.
        songlist = ScanMusicUtils.getMusicData(getApplicationContext());
        // A saved index that the list no longer reaches (songs removed since) falls back to the
        // first song.
        if (ShareUtil.getInt(getApplicationContext(), ShareNames.NOW_SONG_ID_LEFT, 0) >= songlist.size()) {
            ShareUtil.putInt(getApplicationContext(), ShareNames.NOW_SONG_ID_LEFT, 0);
        }
        if (ShareUtil.getInt(getApplicationContext(), ShareNames.NOW_SONG_ID_RIGHT, 0) >= songlist.size()) {
            ShareUtil.putInt(getApplicationContext(), ShareNames.NOW_SONG_ID_RIGHT, 0);
        }
        // Commands and volume changes both arrive as broadcasts and land in receiver.
        IntentFilter fd = new IntentFilter();
        fd.addAction(ACTION);
        fd.addAction(ACTION_VOLUME);
        registerReceiver(receiver, fd);

        registerBluetoothReceiver();

        // Shows the saved songs as paused at start without building any player; with an empty list
        // the saved indices point at nothing, so nothing is posted.
        if (songlist.size() != 0){
            postState(getApplicationContext(), true, UPDATE_UI_PAUSE,ShareUtil.getInt(getApplicationContext(),ShareNames.NOW_SONG_ID_LEFT,0));
            postState(getApplicationContext(), false, UPDATE_UI_PAUSE_RIGHT,ShareUtil.getInt(getApplicationContext(),ShareNames.NOW_SONG_ID_RIGHT,0));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // No start extras are read; all work comes through the receivers and the binder.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The static players outlive the service: the next one that the screen binds takes them
        // over. The receivers go with this one.
        unregisterReceiver(receiver);
        unregisterReceiver(stateChangeReceiver);
        super.onDestroy();
    }

    /**
     * Logs Bluetooth traffic and, on a link loss, pauses each playing player through play(), which
     * also posts the paused state. Adapter state changes reach it but are only logged.
     */
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "有蓝牙相关广播传进来了" );

            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Log.e(TAG, "蓝牙连接了" );
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                //蓝牙断开时暂停正在播放的播放器
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = bluetoothDevice.getName();
                Log.e(TAG, name+"的连接被断开" );
                // play() toggles, so it is called only for a player that is playing; calling it on
                // a paused one would start it instead.
                if(leftMediaPlayer != null && leftMediaPlayer.isPlaying()){
                    play(true);
                }
                if(rightMediaPlayer != null && rightMediaPlayer.isPlaying()){
                    play(false);
                }
            }
        }
    };

    /**
     * Registers stateChangeReceiver three times with one action each; the filters add up on the
     * same receiver, and the single unregister in onDestroy removes them all.
     */
    private void registerBluetoothReceiver() {
        //蓝牙状态
        IntentFilter stateChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);

        IntentFilter connectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter disConnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(stateChangeReceiver, stateChangeFilter);
        registerReceiver(stateChangeReceiver, connectedFilter);
        registerReceiver(stateChangeReceiver, disConnectedFilter);
        Log.e(TAG, "蓝牙注册" );
    }


    /**
     * Maps the command code to play() or next() for one side, and passes a volume broadcast on to
     * setVolumeMode with the saved track mode.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (ACTION.equals(action)) {
                // A missing extra gives -1, which matches no case, so such a broadcast is ignored.
                int i = intent.getIntExtra(KEY_ACTION, -1);
                switch (i) {
                    case ACTION_PRE:
                        //上一首
                        next(-1,true);
                        break;
                    case ACTION_PLAY_PAUSE:
                        //播放暂停
                        Log.e(TAG, "收到播放暂停");
                        play(true);
                        break;
                    case ACTION_NEXT:
                        //下一首
                        next(1,true);
                        break;
                    case ACTION_PRE_RIGHT:
                        //右声道上一首
                        Log.e(TAG, "右下一首" );
                        next(-1,false);
                        break;
                    case ACTION_PLAY_PAUSE_RIGHT:
                        //播放暂停(右声道)
                        Log.e(TAG, "收到右播放暂停");
                        play(false);
                        break;
                    case ACTION_NEXT_RIGHT:
                        //下一首(右声道)
                        next(1,false);
                        break;
                }
            } else if (ACTION_VOLUME.equals(action)) {
                float volumeLeft = intent.getFloatExtra(MAIN_ACTIVITY_VOLUME_LEFT, -1);
                float volumeRight = intent.getFloatExtra(MAIN_ACTIVITY_VOLUME_RIGHT, -1);
                // -1 marks an absent extra; the fallback is the saved volume, or 1 when none is
                // saved. Example: an intent carrying only 0.5 for the left side sets the left to
                // 0.5 and keeps the saved right volume.
                if (volumeLeft == -1) {
                    volumeLeft = ShareUtil.getFloat(MusicService.this.getBaseContext(),ShareNames.LEFT_VOLUME,1);
                }
                if (volumeRight == -1) {
                    volumeRight = ShareUtil.getFloat(MusicService.this.getBaseContext(),ShareNames.RIGHT_VOLUME,1);
                }
                int track = ShareUtil.getInt(context,ShareNames.TRACK,0);
                setVolumeMode(track,volumeLeft,volumeRight);
            }
        }
    };

    /**
     * Routes each player by track mode and saves the mode and both volumes. Mode 0 sends the left
     * player to the left channel and the right player to the right; mode 1 swaps them; mode 2 puts
     * the left player on both channels and leaves the right player's volume as it was; mode 3 does
     * the same for the right player. Example: mode 1 with volumeLeft 0.8 gives the left player
     * setVolume(0, 0.8), so it is heard only on the right.
     */
    public void setVolumeMode(int track, float volumeLeft, float volumeRight) {
        //声道
        switch (track) {
            case 0:
                if (leftMediaPlayer != null) {
                    leftMediaPlayer.setVolume(volumeLeft, 0);
                }
                if (rightMediaPlayer != null) {
                    rightMediaPlayer.setVolume(0, volumeRight);
                }
                break;
            case 1:
                if (leftMediaPlayer != null) {
                    leftMediaPlayer.setVolume(0, volumeLeft);
                }
                if (rightMediaPlayer != null) {
                    rightMediaPlayer.setVolume(volumeRight, 0);
                }
                break;
            case 2:
                if (leftMediaPlayer != null) {
                    leftMediaPlayer.setVolume(volumeLeft, volumeLeft);
                }
                break;
            case 3:
                if (rightMediaPlayer != null) {
                    rightMediaPlayer.setVolume(volumeRight, volumeRight);
                }
                break;
        }
        // Saved even for an unknown mode that changed nothing, so the binder's setVolumeMode and
        // later broadcasts read it back.
        ShareUtil.putInt(getApplicationContext(),ShareNames.TRACK,track);
        ShareUtil.putFloat(getApplicationContext(),ShareNames.LEFT_VOLUME,volumeLeft);
        ShareUtil.putFloat(getApplicationContext(),ShareNames.RIGHT_VOLUME,volumeRight);
    }

    /**
     * The index sent is the song's position in songlist; the notification is redrawn before the
     * broadcast goes out.
     */
    private void postState(Context context, Boolean left, int state, int id) {
        Intent mainIntent = new Intent(MAIN_UPDATE_UI);
        mainIntent.putExtra(MAIN_ACTIVITY_UI_BTN, state);
        if (left){
            mainIntent.putExtra(MAIN_ACTIVITY_UI_TEXT, id);
        }
        else {
            mainIntent.putExtra(MAIN_ACTIVITY_UI_TEXT_RIGHT, id);
        }
        updateNotification();
        context.sendBroadcast(mainIntent);
    }
    private void updateNotification() {
        sendCustomViewNotification();
    }
    /**
     * Always posts under id 1, so each call replaces the previous notification instead of adding
     * one; the channel is the one onCreate made on Android O and later.
     */
    public void sendCustomViewNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_music);
        views.setTextViewText(R.id.tv_notification_left, song == null ? "" : song.getName());
        views.setTextViewText(R.id.tv_notification_right, songRight == null ? "" : songRight.getName());
        manager.notify(1, new NotificationCompat.Builder(this, TAG)
                .setSmallIcon(R.drawable.ic_app)
                .setCustomContentView(views)
                .build());
    }

    /**
     * The song of the list at the given path, or null when the list has none there.
     */
    private Song songAt(String path) {
        // The first exact path match wins; a path spelled differently from the scanned one finds
        // nothing.
        for (Song s : songlist) {
            if (s.getPath().equals(path)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Toggles one side: with no player yet it builds one through prepare(), which leaves starting
     * to its prepared listener; otherwise it pauses a playing player or starts a paused one and
     * posts the matching state with the current index.
     */
    public void play(Boolean isLeft){
        if (isLeft){
            // 0 doubles as not yet loaded, so the saved index is read in; when the saved index is
            // also 0 the position simply stays on the first song.
            if(positionLeft == 0){
                positionLeft = ShareUtil.getInt(getApplicationContext(),ShareNames.NOW_SONG_ID_LEFT,0);
                Log.e(TAG, String.valueOf(positionLeft));
            }
            if (leftMediaPlayer == null){
                prepare(isLeft);
            }
            else {
                if (leftMediaPlayer.isPlaying()) {
                    leftMediaPlayer.pause();
                    postState(getApplicationContext(),isLeft,UPDATE_UI_PAUSE,positionLeft);
                } else {
                    leftMediaPlayer.start();
                    postState(getApplicationContext(),isLeft,UPDATE_UI_PLAY,positionLeft);
                }
            }
        }
        else {
            if(positionRight == 0){
                positionRight = ShareUtil.getInt(getApplicationContext(),ShareNames.NOW_SONG_ID_RIGHT,0);
                Log.e(TAG, String.valueOf(positionRight));
            }
            if (rightMediaPlayer == null){
                prepare(isLeft);
            }
            else {
                if (rightMediaPlayer.isPlaying()) {
                    rightMediaPlayer.pause();
                    postState(getApplicationContext(),isLeft,UPDATE_UI_PAUSE_RIGHT,positionRight);
                } else {
                    rightMediaPlayer.start();
                    postState(getApplicationContext(), isLeft, UPDATE_UI_PLAY_RIGHT, positionRight);
                }
            }
        }

    }

    /**
     * Moves one side by i songs with wrap-around, saves the new index and loads it. Example with 5
     * songs: from 0 with i = -1, (-1 + 5) % 5 = 4; from 4 with i = 1, (5 + 5) % 5 = 0. Adding the
     * size first keeps the result non-negative, since Java's % keeps the sign of a negative left
     * operand; this holds for steps back of at most the list size.
     */
    public void next(int i,Boolean isLeft){
        if (songlist.size() == 0) {
            return;
        }
        if(isLeft) {
            positionLeft += i;
            positionLeft = (positionLeft + songlist.size()) % songlist.size();
            song = songlist.get(positionLeft);
            Log.e(TAG, String.valueOf(positionLeft));
            ShareUtil.putInt(getApplicationContext(), ShareNames.NOW_SONG_ID_LEFT, positionLeft);
        }
        else {
            positionRight += i;
            positionRight = (positionRight + songlist.size()) % songlist.size();
            songRight = songlist.get(positionRight);
            Log.e(TAG, String.valueOf(positionRight));
            ShareUtil.putInt(getApplicationContext(), ShareNames.NOW_SONG_ID_RIGHT, positionRight);
        }
        prepare(isLeft);
    }


    /**
     * Builds a new player for the current index of one side, releases the old one, and hooks
     * completion to move on and call prepare() again, so songs chain on without any caller.
     * MediaPlayer.prepare() reads the source synchronously; starting and posting the play state
     * are left to the prepared listener.
     */
    void prepare(final Boolean isLeft){
        // Applies to the players that exist before the swap; the new player gets the mode once it
        // is prepared.
        new musicControl(getApplicationContext()).setVolumeMode(getApplicationContext(),ShareUtil.getInt(getApplicationContext(),ShareNames.TRACK,0));
        if (isLeft){
            // With an empty list there is nothing to load; otherwise song is seeded from the saved
            // index, though the next line sets it from positionLeft in any case.
            if (song == null){
                if(songlist.size() != 0){
                    song = songlist.get(ShareUtil.getInt(getApplicationContext(),ShareNames.NOW_SONG_ID_LEFT,0));
                }else{
                    return;
                }
            }
            song = songlist.get(positionLeft);
            path = song.getPath();
            Log.d(TAG, "song path:" + path);
            MediaPlayer mediaPlayer = new MediaPlayer();
            leftPlayer = mediaPlayer;
            // The old player is stopped and released before the field takes the new one, so the
            // replaced player's resources are freed.
            if (leftMediaPlayer != null) {
                leftMediaPlayer.stop();
                leftMediaPlayer.release();
                leftMediaPlayer = null;
            }
            leftMediaPlayer = mediaPlayer;
            mPosition = positionLeft;
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            //设置路径
            try {
                leftMediaPlayer.setDataSource(path);
                leftMediaPlayer.prepare();
                // Reapplied because setVolumeMode skips a null player and the new one did not
                // exist at the first call; without it the new player would keep MediaPlayer's
                // default full volume on both channels.
                new musicControl(getApplicationContext()).setVolumeMode(getApplicationContext(),ShareUtil.getInt(getApplicationContext(),ShareNames.TRACK,0));
                leftMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.e(TAG, "左播放器准备好了");
                        leftMediaPlayer.start();
                        postState(getApplicationContext(),isLeft,UPDATE_UI_PLAY,positionLeft);
                    }
                });
            } catch (IOException e) {
                // A song that cannot be opened leaves no player, so that play builds one again
                // instead of starting this unprepared one.
                e.printStackTrace();
                leftMediaPlayer.release();
                leftMediaPlayer = null;
                return;
            }
            // Reached only when preparing succeeded, since the catch returns first.
            leftMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                //播放完毕
                    positionLeft += 1;
                    // The left side always advances one song on completion, whatever PLAYER_MODE
                    // holds; e.g. the last of 5 songs, index 4, moves to 0.
                    positionLeft = (positionLeft + songlist.size()) % songlist.size();
                    song = songlist.get(positionLeft);
                    mPosition = positionLeft;
                    MainActivity.nowPositionLeft = 0;
                    // The next prepare() runs from the completion callback, not deeper in a call
                    // stack, so long playlists do not pile up frames.
                    prepare(isLeft);
               }
           });
        }else{
            // Mirrors the left branch for the right player, fields and index.
            if (songRight == null){
                if(songlist.size() != 0){
                    songRight = songlist.get(ShareUtil.getInt(getApplicationContext(),ShareNames.NOW_SONG_ID_RIGHT,0));
                }else{
                    return;
                }
            }
            songRight = songlist.get(positionRight);
            pathRight = songRight.getPath();
            Log.d(TAG, "song path:" + pathRight);
            MediaPlayer mediaPlayer = new MediaPlayer();
            rightPlayer = mediaPlayer;
            if (rightMediaPlayer != null) {
                rightMediaPlayer.stop();
                rightMediaPlayer.release();
                rightMediaPlayer = null;
            }
            rightMediaPlayer = mediaPlayer;
            mPositionRight = positionRight;
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            //设置路径
            try {
                rightMediaPlayer.setDataSource(pathRight);
                rightMediaPlayer.prepare();
                // Same reapplication as on the left side, for the new right player.
                new musicControl(getApplicationContext()).setVolumeMode(getApplicationContext(),ShareUtil.getInt(getApplicationContext(),ShareNames.TRACK,0));
                rightMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Log.e(TAG, "右播放器准备好了");
                        rightMediaPlayer.start();
                        postState(getApplicationContext(),isLeft,UPDATE_UI_PLAY_RIGHT,mPositionRight);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                rightMediaPlayer.release();
                rightMediaPlayer = null;
                return;
            }
            rightMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                //播放完毕
                    switch (ShareUtil.getInt(getApplicationContext(), ShareNames.PLAYER_MODE, 0)) {
                        // Only mode 0 advances to the next song; any other saved mode leaves
                        // positionRight as it is, so prepare() below reloads the same song and it
                        // plays again.
                        case 0:
                            positionRight += 1;
                            positionRight = (positionRight + songlist.size()) % songlist.size();
                            songRight = songlist.get(positionRight);
                            mPositionRight = positionRight;
                            MainActivity.nowPositionRight = 0;
                            break;
                    }
                    prepare(isLeft);
                }
            });
        }
    }

    //声明MediaPlayer对象
    public static MediaPlayer leftPlayer;
    public static MediaPlayer rightPlayer;
    //当前播放歌曲的序号
    public int mPosition;
    /**
     * Index of the song last loaded into each player by prepare() or a completion listener; the
     * right prepared listener posts mPositionRight.
     */
    public int mPositionRight;

    /**
     * Binder the screen holds after binding; it acts on the service's static players and songs
     * directly, sharing them with the receivers and listeners above.
     */
    public class musicControl extends Binder {
        public Context mContext;
        public musicControl(Context context){
            mContext = context;
        }

        /**
         * Unlike play(), does nothing when the side has no player, and posts the saved index from
         * ShareUtil rather than the in-memory position.
         */
        public void playPause(Boolean isLeft){
            int idLeft = ShareUtil.getInt(mContext,ShareNames.NOW_SONG_ID_LEFT,0);
            int idRight = ShareUtil.getInt(mContext,ShareNames.NOW_SONG_ID_RIGHT,0);
            if (isLeft){
                if (leftMediaPlayer == null){
                    return;
                }
                if (!leftMediaPlayer.isPlaying()) {
                    leftMediaPlayer.start();
                    postState(mContext,true,UPDATE_UI_PLAY,idLeft);
                } else {
                    leftMediaPlayer.pause();
                    postState(mContext,true,UPDATE_UI_PAUSE,idLeft);
                }
            }
            else {
                if (rightMediaPlayer == null){
                    return;
                }
                if (!rightMediaPlayer.isPlaying()) {
                    rightMediaPlayer.start();
                    postState(mContext,false,UPDATE_UI_PLAY_RIGHT,idRight);
                } else {
                    rightMediaPlayer.pause();
                    postState(mContext,false,UPDATE_UI_PAUSE_RIGHT,idRight);
                }
            }
        }
        /**
         * Replaces the left player with one for the given path, and the song field with the song
         * at that path. positionLeft is left unchanged.
         */
        public void setPath(final Context context, String path) {
            // song becomes null when the scanned list has no song with this path, and the
            // notification then shows an empty left name.
            song = songAt(path);
            if (leftMediaPlayer != null) {
                // stop() releases the old player; the field is overwritten with a new player right
                // after, so the released one is not touched again.
                stop();
            }
            // The new player is prepared but not started; a later playPause() or play() starts it.
            try {
                leftMediaPlayer = new MediaPlayer();
                leftMediaPlayer.setDataSource(path);
                leftMediaPlayer.prepare();
                setVolumeMode(context, ShareUtil.getInt(context, ShareNames.TRACK, 0));
                leftMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        switch (ShareUtil.getInt(getApplicationContext(), ShareNames.PLAYER_MODE, 0)) {
                            // Mode 0 advances one song with wrap-around; other modes keep
                            // positionLeft, which setPath never changed, so prepare(true) loads
                            // the song at that index rather than the path given here.
                            case 0:
                                positionLeft += 1;
                                positionLeft = (positionLeft + songlist.size()) % songlist.size();
                                song = songlist.get(positionLeft);
                                mPosition = positionLeft;
                                MainActivity.nowPositionLeft = 0;
                                break;
                        }
                        // From here on the left side follows prepare()'s own chain of completion
                        // listeners.
                        prepare(true);
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                leftMediaPlayer.release();
                leftMediaPlayer = null;
            }
        }

        /**
         * Mirrors setPath for the right side; the track mode is applied after the completion
         * listener is set instead of before, with the same effect.
         */
        public  void setPathRight(Context context, String path) {
            songRight = songAt(path);
            if (rightMediaPlayer != null) {
                stopRight();
            }
            try {
                rightMediaPlayer = new MediaPlayer();
                rightMediaPlayer.setDataSource(path);
                rightMediaPlayer.prepare();
                rightMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        switch (ShareUtil.getInt(getApplicationContext(), ShareNames.PLAYER_MODE, 0)) {
                            case 0:
                                positionRight += 1;
                                positionRight = (positionRight + songlist.size()) % songlist.size();
                                songRight = songlist.get(positionRight);
                                mPositionRight = positionRight;
                                MainActivity.nowPositionRight = 0;
                                break;
                        }
                        prepare(false);

                    }
                });
                setVolumeMode(context, ShareUtil.getInt(context, ShareNames.TRACK, 0));
            } catch (IOException e) {
                e.printStackTrace();
                rightMediaPlayer.release();
                rightMediaPlayer = null;
            }
        }

        /**
         * Same routing as the service's setVolumeMode, but the volumes come from the saved values
         * (1 when none is saved) and only the mode is saved; a null player is skipped, so the call
         * has to follow a player's creation to affect it.
         */
        public void setVolumeMode(Context context, int track) {
            float volumeLeft = ShareUtil.getFloat(getApplicationContext(), ShareNames.LEFT_VOLUME, 1);
            float volumeRight = ShareUtil.getFloat(getApplicationContext(), ShareNames.RIGHT_VOLUME, 1);
            //声道
            switch (track) {
                case 0:
                    if (leftMediaPlayer != null) {
                        setVolumeLeft(volumeLeft, 0);
                    }
                    if (rightMediaPlayer != null) {
                        setVolumeRight(0, volumeRight);
                    }
                    break;
                case 1:
                    if (leftMediaPlayer != null) {
                        setVolumeLeft(0, volumeLeft);
                    }
                    if (rightMediaPlayer != null) {
                        setVolumeRight(volumeRight, 0);
                    }
                    break;
                case 2:
                    if (leftMediaPlayer != null) {
                        setVolumeLeft(volumeLeft, volumeLeft);
                    }
                    break;
                case 3:
                    if (rightMediaPlayer != null) {
                        setVolumeRight(volumeRight, volumeRight);
                    }
                    break;
            }
            ShareUtil.putInt(context, ShareNames.TRACK, track);
        }

        /**
         * Shadows the service's postState inside this binder, so playPause uses this copy; it
         * builds the same broadcast and redraws the notification.
         */
        public void postState(Context context, Boolean left, int state, int id) {
            Intent mainIntent = new Intent(MAIN_UPDATE_UI);
            mainIntent.putExtra(MAIN_ACTIVITY_UI_BTN, state);
            if (left) {
                mainIntent.putExtra(MAIN_ACTIVITY_UI_TEXT, id);
            } else {
                mainIntent.putExtra(MAIN_ACTIVITY_UI_TEXT_RIGHT, id);
            }
            updateNotification();
            context.sendBroadcast(mainIntent);
        }


        /**
         * Precondition: leftMediaPlayer is non-null, since it is read unguarded. The field still
         * points at the released player afterwards, so the caller has to replace or clear it.
         */
        public void stop() {
            if (leftMediaPlayer.isPlaying()) {
                leftMediaPlayer.stop();
            }
            leftMediaPlayer.release();
        }

        /**
         * Null-guarded, and like stop() it leaves the field on the released player for the caller
         * to replace.
         */
        public void stopRight() {
            if (rightMediaPlayer == null) {
                return;
            }
            if (rightMediaPlayer.isPlaying()) {
                rightMediaPlayer.stop();
            }
            rightMediaPlayer.release();
        }

        /**
         * The position is in milliseconds, as MediaPlayer.seekTo takes it; the call is ignored
         * while there is no player.
         */
        public void seekTo(int pos) {
            if (leftMediaPlayer == null) {
                return;
            }
            leftMediaPlayer.seekTo(pos);
        }

        public void seekToRight(int pos) {
            if (rightMediaPlayer == null) {
                return;
            }
            rightMediaPlayer.seekTo(pos);
        }

        public void setVolumeLeft(float left, float right) {
            if (leftMediaPlayer != null) {
                leftMediaPlayer.setVolume(left, right);
            }
        }

        public void setVolumeRight(float left, float right) {
            if (rightMediaPlayer != null) {
                rightMediaPlayer.setVolume(left, right);
            }
        }

        /**
         * Reads the left player only, which must exist.
         */
        public boolean isLooping() {
            return leftMediaPlayer.isLooping();
        }

        /**
         * False when the asked side has no player.
         */
        public boolean isPlaying(Boolean isLeft) {
            if (isLeft){
                if (leftMediaPlayer != null) {
                    return leftMediaPlayer.isPlaying();
                }
            }else {
                if (rightMediaPlayer != null) {
                    return rightMediaPlayer.isPlaying();
                }
            }

            return false;
        }

        /**
         * 0 when there is no player and also when the player throws, as in a state where the
         * duration cannot be read; callers see both as a zero-length song.
         */
        public int getDuration() {
            if (leftMediaPlayer == null) {
                return 0;
            }
            try {
                return leftMediaPlayer.getDuration();
            } catch (Exception e) {
            }
            return 0;
        }

        public int getDurationRight() {
            if (rightMediaPlayer == null) {
                return 0;
            }
            try {
                return rightMediaPlayer.getDuration();
            } catch (Exception e) {
            }
            return 0;
        }

        /**
         * Milliseconds played so far, or 0 when there is no player or the player throws.
         */
        public int getProgress() {
            if (leftMediaPlayer == null) {
                return 0;
            }
            try {
                return leftMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
            }
            return 0;
        }

        /**
         * Unguarded: needs a right player, and passes on any exception the player throws.
         */
        public int getProgressRight() {
            return rightMediaPlayer.getCurrentPosition();
        }

        /**
         * Reads the static song fields, which next(), prepare() and setPath() set. The song for
         * the side asked about must have been loaded first.
         */
        public String getPath(Boolean isLeft) {
            if (isLeft){
                return song.getPath();
            }
            else {
                return songRight.getPath();
            }
        }

        /**
         * Same precondition as getPath: the side's song must be loaded first.
         */
        public String getName(Boolean isLeft) {
            if (isLeft){
                return song.getName();
            }
            else {
                return songRight.getName();
            }
        }

        /**
         * Same precondition as getPath and getName.
         */
        public String getSinger(Boolean isLeft) {
            if (isLeft){
                return song.getSinger();
            }
            else {
                return songRight.getSinger();
            }
        }

        /**
         * Replaces the list that next(), prepare() and the completion listeners index into; the
         * current players and songs stay as they are.
         */
        public void setScanMusic() {
            songlist = ScanMusicUtils.getMusicData(getApplicationContext());
        }
    }
}
