/*
 * Drives two independent players, a left one and a right one, on one screen through a bound
 * MusicService. onCreate builds the views, binds the service and registers a receiver; once the
 * binder arrives, the saved layout mode is restored, the left labels are filled and the left
 * progress timer starts. Play, next and previous go out as broadcasts carrying an action code,
 * while seeking, song selection and mode changes call the binder directly. The service's
 * MAIN_UPDATE_UI broadcasts come back through MusicReceiver, which updates labels, play icons,
 * cover rotation and timers. Progress is counted locally once a second rather than read from the
 * player, and ShareUtil preferences hold the mode, the current song indexes and the exchange flag.
 */
package pair.music.local;

import android.Manifest;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pair.music.local.adapter.SongAdapter;
import pair.music.local.adapter.SongAdapterRight;
import pair.music.local.dialog.CreateVolumeDialog;
import pair.music.local.model.Song;
import pair.music.local.service.MusicService;
import pair.music.local.share.ShareNames;
import pair.music.local.share.ShareUtil;
import pair.music.local.util.ScanMusicUtils;
import pair.music.local.util.SongUtil;

/**
 * Implements OnClickListener so the six transport buttons wired in init share the one onClick
 * dispatcher.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = "MainActivity";

    /**
     * Binder cast in onServiceConnected; it is null until the connection completes, and setMode,
     * exchange, the seek listeners and the list clicks all call it without a check.
     */
    private MusicService.musicControl musicControl;


    private LinearLayout ll_left, ll_right, ll_line;
    private ImageView iv_cover_left, iv_cover_right, iv_player_play_left, iv_player_play_right;
    private TextView tv_title_left, tv_singer_left, tv_title_right, tv_singer_right, tv_time_total_left, tv_time_total_right, tv_time_now_left, tv_time_now_right;
    private SeekBar sb_progress_left, sb_progress_right;
    private ImageView ib_player_previous_left, ib_player_previous_right, ib_player_next_left, ib_player_next_right;
    private RelativeLayout rl_list_left, rl_list_right, rl_cover_left, rl_cover_right;
    private RecyclerView rv_music_list_left, rv_music_list_right;
    private ImageButton iv_exchange;
    private ImageView ib_mode_left, ib_mode_right;

    /**
     * Elapsed time in milliseconds that the next left tick shows; written by updateProgress, the
     * seek listener and onClick, and static, so it outlives this activity instance.
     */
    public static int nowPositionLeft = 0;
    public static int nowPositionRight = 0;
    /**
     * Last duration read for each side; a new song is recognised by a duration that differs from
     * this one, and 0 means none has been read yet.
     */
    public static int nowDurationLeft;
    public static int nowDurationRight;

    /**
     * One Timer per side; null means that side is not ticking, and addTimer or addTimerRight
     * replace it.
     */
    private Timer timer;
    private Timer timerRight;
    private ObjectAnimator animCoverLeft, animCoverRight, animExchange;
    /**
     * True while the cover is showing, so the next showList or showListRight call swaps to the
     * song list.
     */
    private Boolean isShowListLeft=true;
    private Boolean     isShowListRight = true;

    private ViewGroup.LayoutParams params;
    /**
     * Replaced by every loadSongList and loadSongRight call; MusicReceiver, updateUI and the list
     * clicks index into it with song ids, so those ids must stay below its size.
     */
    private List<Song> songList = new ArrayList<>();
    private MusicReceiver mReceiver;
    /**
     * Request codes must differ so onRequestPermissionsResult can tell the answers apart.
     */
    private static final int READ_EXT = 1;
    private static final int BLUETOOTH = 2;
    LinearLayoutManager layoutManager;
    /**
     * Message code that handleMessage turns into a left-side updateUI refresh.
     */
    private final static int UPDATE_UI = 0;
    /**
     * Connection is asynchronous: bindService returns at once and the binder arrives later here,
     * so anything needing musicControl at start-up is placed in onServiceConnected.
     */
    private ServiceConnection conn = new ServiceConnection() {

          @Override
          public void onServiceDisconnected(ComponentName name) {

          }

          @Override

          public void onServiceConnected(ComponentName name, IBinder service) {
              // The binder must be stored first because setMode, on the next line, calls into it
              // in every case.
              musicControl = (MusicService.musicControl) service;
              // CHANGE_MODE is written at the end of every setMode call, so the layout chosen last
              // time comes back; with no saved value, mode 0 is used.
              setMode(ShareUtil.getInt(getApplicationContext(), ShareNames.CHANGE_MODE, 0));
              updateUI(true);
              // Only the left side is refreshed and started here; the right timer starts when a
              // play broadcast for the right player arrives.
              addTimer();
          }
      };

    /**
     * Built on Looper.myLooper() while the activity is constructed on the main thread, so
     * handleMessage and the runnables posted from the list clicks run there and may touch views.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case UPDATE_UI:
                    updateUI(true);
                    break;
            }
        }
    };

    //接收广播器
    public class MusicReceiver extends BroadcastReceiver {
        /**
         * onCreate passes a Handler made on the main thread, so the posted view updates run there.
         */
        private final Handler handler;

        public MusicReceiver(Handler h) {
            handler = h;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // -1 when the extra is absent; -1 matches no case in the switch below, so such
                    // a broadcast changes only the labels.
                    int play_pause = intent.getIntExtra(MusicService.MAIN_ACTIVITY_UI_BTN, -1);
                    // The left key is checked first and the right key is read only when the left
                    // one is missing, so an intent carrying both updates just the left labels.
                    int songID = intent.getIntExtra(MusicService.MAIN_ACTIVITY_UI_TEXT, -1);
                    if (songID == -1) {
                        songID = intent.getIntExtra(MusicService.MAIN_ACTIVITY_UI_TEXT_RIGHT, -1);
                        if (songID != -1) {
                            // songID indexes songList directly; for example, id 3 shows the name,
                            // singer and formatted duration of the fourth scanned song.
                            tv_title_right.setText(songList.get(songID).getName());
                            tv_singer_right.setText(songList.get(songID).getSinger());
                            tv_time_total_right.setText(SongUtil.timeToString(songList.get(songID).duration));
                        }
                    } else {
                        tv_title_left.setText(songList.get(songID).getName());
                        tv_singer_left.setText(songList.get(songID).getSinger());
                        tv_time_total_left.setText(SongUtil.timeToString(songList.get(songID).duration));
                    }
                    //播放暂停按钮图标改变
                    switch (play_pause) {
                        case MusicService.UPDATE_UI_PLAY:
                            iv_player_play_left.setImageResource(R.drawable.ic_baseline_pause);
                            animCoverLeft.start();
                            addTimer();
                            break;
                        // Pausing cancels and drops the timer so the local counter stops
                        // advancing; a cancelled java.util.Timer cannot take new tasks, which is
                        // why addTimer always creates a fresh one.
                        case MusicService.UPDATE_UI_PAUSE:
                            iv_player_play_left.setImageResource(R.drawable.ic_baseline_play);
                            animCoverLeft.pause();
                            if (timer != null) {
                                timer.purge();
                                timer.cancel();
                                timer = null;
                            }
                            break;
                        // The right cases mirror the left ones with the right icon, animator and
                        // timerRight.
                        case MusicService.UPDATE_UI_PLAY_RIGHT:
                            iv_player_play_right.setImageResource(R.drawable.ic_baseline_pause);
                            animCoverRight.start();
                            addTimerRight();
                            break;
                        case MusicService.UPDATE_UI_PAUSE_RIGHT:
                            iv_player_play_right.setImageResource(R.drawable.ic_baseline_play);
                            animCoverRight.pause();
                            if (timerRight != null) {
                                timerRight.purge();
                                timerRight.cancel();
                                timerRight = null;
                            }
                            break;
                    }
                }
            });
        }
    }

    @SuppressLint({"ResourceAsColor", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The horizontal layout is used only in landscape on SDK 30 or lower; newer versions get
        // the portrait layout in both orientations.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE  && Build.VERSION.SDK_INT<=30) {
            setContentView(R.layout.activity_main_horizontal);
        } else {
            setContentView(R.layout.activity_main);
        }
        // The request is asynchronous; its answer arrives in onRequestPermissionsResult, which
        // rescans the music and asks for Bluetooth next.
        requestStoragePermission();
        ShareUtil.putBoolean(getApplicationContext(), "isFirst", false);
        //检测是不是第一次启动
        ShareUtil.getBoolean(getApplicationContext(), "isFirst", true);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.Primary));
        // init must run before the animators are built, since they target the cover views it looks
        // up.
        init();
        // 0 to 360 degrees over 15 000 ms with a linear interpolator and infinite restart gives
        // one full turn every 15 seconds at constant speed.
        animCoverLeft = ObjectAnimator.ofFloat(iv_cover_left, "rotation", 0, 360);
        animCoverLeft.setDuration(15 * 1000);
        animCoverLeft.setInterpolator(new LinearInterpolator());
        animCoverLeft.setRepeatCount(ObjectAnimator.INFINITE);//设置动画循环次数
        animCoverLeft.setRepeatMode(ObjectAnimator.RESTART);
        animCoverRight = ObjectAnimator.ofFloat(iv_cover_right, "rotation", 0, 360);
        animCoverRight.setDuration(15 * 1000);
        animCoverRight.setInterpolator(new LinearInterpolator());
        animCoverRight.setRepeatCount(ObjectAnimator.INFINITE);//设置动画循环次数
        animCoverRight.setRepeatMode(ObjectAnimator.RESTART);
        // Reset on every launch, so the first exchange tap always takes its first branch.
        ShareUtil.putBoolean(getApplicationContext(), ShareNames.EXCHANGE, true);
        Intent music = new Intent(getApplicationContext(), MusicService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; musicControl stays null until
        // onServiceConnected.
        bindService(music, conn, Service.BIND_AUTO_CREATE);
        mReceiver = new MusicReceiver(new Handler());
        //创建IntentFilter对象
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction(MusicService.MAIN_UPDATE_UI);
        registerReceiver(mReceiver, itFilter);//注册BroadcastReceiver
        // Each call rescans and overwrites songList, so after both run the field holds the scan
        // from loadSongList, while the right adapter keeps the list from its own earlier scan.
        loadSongRight();
        loadSongList();
    }

    @Override
    protected void onDestroy() {
        // Each must pair with the register and bind in onCreate; calling unregisterReceiver for a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);
        unbindService(conn);
        // The progress timers tick on threads of their own and stop with the screen.
        if (timer != null) {
            timer.cancel();
        }
        if (timerRight != null) {
            timerRight.cancel();
        }
        super.onDestroy();
    }


    /**
     * Nothing is requested when read access is already granted, and then
     * onRequestPermissionsResult does not run, so the Bluetooth request made there does not happen
     * in that launch.
     */
    private void requestStoragePermission() {
        if (ContextCompat
                .checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    READ_EXT);
        }
    }


    /**
     * Looks up every view the rest of the class uses; any method touching these fields must run
     * after this one.
     */
    private void init() {

        ll_left = findViewById(R.id.ll_left);
        ll_right = findViewById(R.id.ll_right);
        ll_line = findViewById(R.id.ll_line);

        iv_cover_left = findViewById(R.id.iv_cover_left);
        iv_cover_right = findViewById(R.id.iv_cover_right);

        tv_title_left = findViewById(R.id.tv_title_left);
        tv_title_right = findViewById(R.id.tv_title_right);
        tv_singer_right = findViewById(R.id.tv_singer_right);

        iv_exchange = findViewById(R.id.iv_exchange);
        iv_player_play_left = findViewById(R.id.iv_player_play_left);
        iv_player_play_right = findViewById(R.id.iv_player_play_right);
        tv_singer_left = findViewById(R.id.tv_singer_left);
        ib_player_previous_left = findViewById(R.id.ib_player_previous_left);
        ib_player_previous_right = findViewById(R.id.ib_player_previous_right);
        ib_player_next_left = findViewById(R.id.ib_player_next_left);
        ib_player_next_right = findViewById(R.id.ib_player_next_right);
        sb_progress_right = findViewById(R.id.sb_progress_right);
        sb_progress_left = findViewById(R.id.sb_progress_left);
        tv_time_now_left = findViewById(R.id.tv_time_now_left);
        tv_time_now_right = findViewById(R.id.tv_time_now_right);
        tv_time_total_left = findViewById(R.id.tv_time_total_left);
        tv_time_total_right = findViewById(R.id.tv_time_total_right);
        rl_cover_left = findViewById(R.id.rl_cover_left);
        rl_cover_right = findViewById(R.id.rl_cover_right);
        rl_list_left = findViewById(R.id.rl_list_left);
        rl_list_right = findViewById(R.id.rl_list_right);
        ib_mode_left = findViewById(R.id.ib_mode_left);
        ib_mode_right = findViewById(R.id.ib_mode_right);

        //单行滚动
        tv_title_left.setSelected(true);
        tv_title_left.requestFocus();
        tv_title_right.setSelected(true);
        tv_title_right.requestFocus();
        //点击
        iv_player_play_right.setOnClickListener(this);
        iv_player_play_left.setOnClickListener(this);
        ib_player_previous_left.setOnClickListener(this);
        ib_player_previous_right.setOnClickListener(this);
        ib_player_next_left.setOnClickListener(this);
        ib_player_next_right.setOnClickListener(this);
        //调整唱片的大小
        params = iv_cover_right.getLayoutParams();
        params.width = params.width * 2;
        params.height = params.height * 2;
        iv_cover_left.setLayoutParams(params);//使设置好的layout参数应用到控件上
        iv_cover_right.setLayoutParams(params);//使设置好的layout参数应用到控件上
        //左进度条值的变化
        sb_progress_left.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tv_time_now_left.setText(SongUtil.timeToString(i));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the ticks while the finger is down so the timer does not move the thumb
                // during the drag.
                if (timer != null) {
                    timer.purge();
                    timer.cancel();
                    timer = null;
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Storing the drop point lets the local counter resume from it; for example, a
                // drop at 65 000 ms shows 65 000 on the first new tick and then counts on from 66
                // 000.
                nowPositionLeft = seekBar.getProgress();
                Log.e(TAG, "调整" + nowPositionLeft);
                musicControl.seekTo(seekBar.getProgress());
                addTimer();
            }
        });
        //右进度条值的变化
        sb_progress_right.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                tv_time_now_right.setText(SongUtil.timeToString(i));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (timerRight != null) {
                    timerRight.purge();
                    timerRight.cancel();
                    timerRight = null;
                }
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                nowPositionRight = seekBar.getProgress();
                musicControl.seekToRight(seekBar.getProgress());
                addTimerRight();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On READ_EXT the music is rescanned and both lists reload whatever the result. An answer
        // that comes before the service connects leaves the service with the scan it made when
        // it was created. The Bluetooth request then follows, so the two dialogs never overlap.
        switch (requestCode) {
            case READ_EXT:
                if (musicControl != null) {
                    musicControl.setScanMusic();
                }
                loadSongRight();
                loadSongList();
                if (ContextCompat
                        .checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                            BLUETOOTH);
                }
                break;
            case BLUETOOTH:
                if (ContextCompat
                        .checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_CONNECT)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Shown when Bluetooth access is still missing after the dialog; nothing else
                    // changes.
                    Toast.makeText(getApplicationContext(), getString(R.string.bluetooth_off_no_music), Toast.LENGTH_LONG).show();

                }
                break;
            default:
                break;
        }
    }



    /**
     * Cancelling the previous Timer first keeps exactly one tick task per side; the first tick
     * comes after 1 ms and then every 1000 ms on the Timer's own thread.
     */
    public void addTimer() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @SuppressLint("HandlerLeak")
            @Override
            public void run() {
                // An uncaught exception in a TimerTask ends the Timer thread, so catching here
                // keeps later ticks running after one fails.
                try {
                    updateProgress(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        timer.schedule(task, 1, 1000);//1毫秒后执行，每隔1秒定时执行
    }

    /**
     * Same as addTimer, driving the right side through updateProgress(false).
     */
    public void addTimerRight() {
        if (timerRight != null) {
            timerRight.purge();
            timerRight.cancel();
            timerRight = null;
        }
        timerRight = new Timer();
        TimerTask task = new TimerTask() {
            @SuppressLint("HandlerLeak")
            @Override
            public void run() {
                try {
                    updateProgress(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        timerRight.schedule(task, 1, 1000);//1毫秒后执行，每隔1秒定时执行
    }

    /**
     * Closes the screen; onDestroy then unregisters, unbinds and cancels the timers.
     */
    public void finishSelf(View v) {
        super.finish();
    }

    /**
     * The stored EXCHANGE flag picks the branch, and each branch writes the opposite value, so
     * taps alternate; both play a flip of 0 to 180 degrees lasting 200 ms, repeated once with the
     * default restart mode.
     */
    public void exchange(View v) {
        if (ShareUtil.getBoolean(getApplicationContext(), ShareNames.EXCHANGE, true)) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.Primary_pink));
            getWindow().setStatusBarColor(getResources().getColor(R.color.Primary));
            animExchange = ObjectAnimator.ofFloat(iv_exchange, "rotationX", 0, 180f);
            animExchange.setDuration(200);
            animExchange.setInterpolator(new LinearInterpolator());
            animExchange.setRepeatCount(1);
            animExchange.start();
            ShareUtil.putBoolean(getApplicationContext(), ShareNames.EXCHANGE, false);
            // Volume mode 1 is sent only from this branch; the other branch sends 0, and setMode
            // sends 0, 2 or 3.
            musicControl.setVolumeMode(getApplicationContext(), 1);
            //调整播放键位置
            ib_mode_left.setImageResource(R.drawable.ic_play_right);
            ib_mode_right.setImageResource(R.drawable.ic_play_left);
        } else {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.Primary));
            getWindow().setStatusBarColor(getResources().getColor(R.color.Primary_pink));
            animExchange = ObjectAnimator.ofFloat(iv_exchange, "rotationX", 0, 180f);
            animExchange.setDuration(200);
            animExchange.setInterpolator(new LinearInterpolator());
            animExchange.setRepeatCount(1);
            animExchange.start();

            ShareUtil.putBoolean(getApplicationContext(), ShareNames.EXCHANGE, true);
            musicControl.setVolumeMode(getApplicationContext(), 0);
            ib_mode_left.setImageResource(R.drawable.ic_play_left);
            ib_mode_right.setImageResource(R.drawable.ic_play_right);
        }
    }

    /**
     * Swaps the left pane between cover and song list with slide animations and flips
     * isShowListLeft for the next tap.
     */
    public void showList(View view) {
        if (isShowListLeft) {
            rl_cover_left.setVisibility(View.GONE);
            rl_list_left.setVisibility(View.VISIBLE);
            //使列表可见时具有动画效果
            rl_list_left.startAnimation(AnimationUtils.makeInAnimation(getApplicationContext(), true));
            rl_cover_left.startAnimation(AnimationUtils.makeOutAnimation(getApplicationContext(), true));
            // With songs present, the list scrolls to the stored left index, which defaults to 0.
            if (songList.size()!=0){
                //滑动到播放的歌曲
                rv_music_list_left.scrollToPosition(ShareUtil.getInt(getApplicationContext(), ShareNames.NOW_SONG_ID_LEFT, 0));
            }
            isShowListLeft = false;
        } else {
            rl_cover_left.setVisibility(View.VISIBLE);
            rl_list_left.setVisibility(View.GONE);
            rl_list_left.startAnimation(AnimationUtils.makeOutAnimation(getApplicationContext(), true));
            rl_cover_left.startAnimation(AnimationUtils.makeInAnimation(getApplicationContext(), true));
            isShowListLeft = true;
        }
    }


    /**
     * Same toggle for the right pane, scrolling to the stored right index.
     */
    public void showListRight(View view) {
        if (isShowListRight) {
            rl_cover_right.setVisibility(View.GONE);
            rl_list_right.setVisibility(View.VISIBLE);
            //使列表可见时具有动画效果
            rl_list_right.startAnimation(AnimationUtils.makeInAnimation(getApplicationContext(), true));
            rl_cover_right.startAnimation(AnimationUtils.makeOutAnimation(getApplicationContext(), true));
            if (songList.size()!=0){
                //滑动到播放的歌曲
                rv_music_list_right.scrollToPosition(ShareUtil.getInt(getApplicationContext(), ShareNames.NOW_SONG_ID_RIGHT, 0));
            }
            isShowListRight = false;
        } else {
            rl_cover_right.setVisibility(View.VISIBLE);
            rl_list_right.setVisibility(View.GONE);
            rl_list_right.startAnimation(AnimationUtils.makeOutAnimation(getApplicationContext(), true));
            rl_cover_right.startAnimation(AnimationUtils.makeInAnimation(getApplicationContext(), true));
            isShowListRight = true;
        }
    }

    /**
     * CHANGE_MODE_BTN holds the mode that each button should apply next: setMode stores 1 after 0,
     * 0 after 1, 3 after 2 and 2 after 3. The left button therefore alternates between modes 1 and
     * 0, and the right button between 3 and 2. If the stored value belongs to the other button's
     * pair, a left tap applies 1 and a right tap applies 3.
     */
    public void changeMode(View v) {
        if (v.getId() == R.id.ib_mode_left) {
            int now_mode = ShareUtil.getInt(getApplicationContext(), ShareNames.CHANGE_MODE_BTN, 0);
            if (now_mode < 2) {
                setMode(now_mode);
            } else {
                setMode(1);
            }
        } else {
            int now_mode = ShareUtil.getInt(getApplicationContext(), ShareNames.CHANGE_MODE_BTN, 0);
            if (now_mode >= 2) {
                setMode(now_mode);
            } else {
                setMode(3);
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    public void setMode(int mode) {
        Log.e(TAG, String.valueOf(mode));
        switch (mode) {
            case 0:
                //  打开右
                if (ll_right.getVisibility() == View.GONE) {
                    ll_right.setVisibility(View.VISIBLE);
                    iv_exchange.setVisibility(View.VISIBLE);
                    ll_line.setVisibility(View.VISIBLE);
                    ib_mode_left.setImageResource(R.drawable.ic_play_left);
                    // Scales the height from 0 to 1 about the parent's centre over 300 ms; the
                    // same object is set on three views.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
                    scaleAnimation.setDuration(300);
                    ll_right.setAnimation(scaleAnimation);
                    ll_line.setAnimation(scaleAnimation);
                    iv_exchange.setAnimation(scaleAnimation);
                    // setAnimation replaces the scale set just above on ll_right, so only the line
                    // and the exchange button keep the scale.
                    ll_right.setAnimation(AnimationUtils.makeInChildBottomAnimation(getApplicationContext()));
                }
                musicControl.setVolumeMode(getApplicationContext(), 0);
                ShareUtil.putInt(getApplicationContext(), ShareNames.CHANGE_MODE_BTN, 1);
                break;
            case 1:
                //  只开左，关闭右
                if (ll_left.getVisibility() == View.GONE) {
                    ll_left.setVisibility(View.VISIBLE);
                }
                if (ll_right.getVisibility() == View.VISIBLE) {
                    ll_right.setVisibility(View.GONE);
                    iv_exchange.setVisibility(View.GONE);
                    ll_line.setVisibility(View.GONE);

                    // Grows the left cover from nothing to full size over 1000 ms, pivoting on its
                    // horizontal centre and top edge.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0);
                    scaleAnimation.setDuration(1000);
                    rl_cover_left.startAnimation(scaleAnimation);
                    // Hiding the right pane pauses the right player if it is playing; false
                    // selects the right side throughout this class.
                    if (musicControl.isPlaying(false)) {
                        musicControl.playPause(false);
                    }
                    ib_mode_left.setImageResource(R.drawable.ic_app);
                }
                musicControl.setVolumeMode(getApplicationContext(), 2);
                ShareUtil.putInt(getApplicationContext(), ShareNames.CHANGE_MODE_BTN, 0);
                break;
            case 2:
                //  打开左
                if (ll_left.getVisibility() == View.GONE) {
                    ll_left.setVisibility(View.VISIBLE);
                    iv_exchange.setVisibility(View.VISIBLE);
                    ll_line.setVisibility(View.VISIBLE);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, -1, 0.5f);
                    scaleAnimation.setDuration(300);
                    ll_left.setAnimation(scaleAnimation);
                    ll_line.setAnimation(scaleAnimation);
                    iv_exchange.setAnimation(scaleAnimation);
                    ib_mode_right.setImageResource(R.drawable.ic_play_right);
                }
                musicControl.setVolumeMode(getApplicationContext(), 0);
                ShareUtil.putInt(getApplicationContext(), ShareNames.CHANGE_MODE_BTN, 3);
                break;
            case 3:
                //  只开右，关闭左
                if (ll_right.getVisibility() == View.GONE) {
                    ll_right.setVisibility(View.VISIBLE);
                }
                if (ll_left.getVisibility() == View.VISIBLE) {
                    ll_left.setVisibility(View.GONE);
                    iv_exchange.setVisibility(View.GONE);
                    ll_line.setVisibility(View.GONE);
                    LayoutTransition mTransitioner = new LayoutTransition();
                    mTransitioner.disableTransitionType(LayoutTransition.DISAPPEARING);
                    ll_left.setLayoutTransition(mTransitioner);
                    // Hiding the left pane pauses the left player if it is playing.
                    if (musicControl.isPlaying(true)) {
                        musicControl.playPause(true);
                    }
                    ib_mode_right.setImageResource(R.drawable.ic_app);
                }
                musicControl.setVolumeMode(getApplicationContext(), 3);
                ShareUtil.putInt(getApplicationContext(), ShareNames.CHANGE_MODE_BTN, 2);
                break;
        }
        ShareUtil.putInt(getApplicationContext(), ShareNames.CHANGE_MODE, mode);
    }




    /**
     * The left volume button opens the dialog with true and the right one with false; it slides in
     * at the bottom with the mystyle window animations and closes on an outside touch.
     */
    @SuppressLint("NonConstantResourceId")
    public void setVolume(View v) {
        Dialog dialog = null;
        switch (v.getId()) {
            case R.id.ib_player_volume_left:
                dialog = new CreateVolumeDialog(this, R.style.Base_ThemeOverlay_MaterialComponents_Dialog_Alert, true);
                break;
            case R.id.ib_player_volume_right:
                dialog = new CreateVolumeDialog(this, R.style.Base_ThemeOverlay_MaterialComponents_Dialog_Alert, false);
                break;
        }
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * The stored index for the chosen side defaults to 0; the size check leaves the labels
     * unchanged when the list is empty or the index is stale, for example index 7 with five songs,
     * while the play state is refreshed either way.
     */
    public void updateUI(Boolean isLeft) {
        int id = ShareUtil.getInt(getApplicationContext(), isLeft ? ShareNames.NOW_SONG_ID_LEFT : ShareNames.NOW_SONG_ID_RIGHT, 0);
        if (id < songList.size()) {
            Song song = songList.get(id);
            (isLeft ? tv_title_left : tv_title_right).setText(song.getName());
            (isLeft ? tv_singer_left : tv_singer_right).setText(song.getSinger());
            (isLeft ? tv_time_total_left : tv_time_total_right).setText(SongUtil.timeToString(song.getDuration()));
        }
        updatePlayState(isLeft);
    }


    /**
     * True means the next ticks should look up the duration; song changes set it, and reading a
     * new non-zero duration clears it.
     */
    private boolean isGetDurationLeft = true;
    private boolean isGetDurationRight = true;


    //更新进度条
    private void updateProgress(boolean isLeft) {
        if (isLeft) {
            if (isGetDurationLeft) {
                sb_progress_left.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int duration = musicControl.getDuration();
                        if (duration != nowDurationLeft && duration != 0){
                            isGetDurationLeft = false;
                            nowDurationLeft = duration;
                            sb_progress_left.setMax(duration);
                            nowPositionLeft = 700;
                            Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load(SongUtil.toRoundBitmap(SongUtil.loadingCover(getApplicationContext(), MusicService.song.getPath())))
                                    .into(iv_cover_left);
                        }
                    }
                }, 700);
            }
            sb_progress_left.setProgress(nowPositionLeft);
            // Each tick adds 1000 ms, giving 700, 1700, 2700 after a new length is read. The reset
            // to 0 happens once the value reaches or passes the duration.
            nowPositionLeft = nowPositionLeft + 1000;//毫秒单位
            // Before any duration is read, nowDurationLeft is 0, so every tick sets the counter
            // back to 0 and the bar stays at the start. With 180 000 ms read, the counter wraps
            // once it reaches 180 700.
            if (nowPositionLeft>=nowDurationLeft){
                nowPositionLeft = 0;
            }
        } else {
            // Mirrors the left branch with getDurationRight, songRight and the right views.
            if (isGetDurationRight) {
                sb_progress_right.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int duration = musicControl.getDurationRight();
                        if (duration != nowDurationRight && duration != 0) {
                            isGetDurationRight = false;
                            nowDurationRight = duration;
                            sb_progress_right.setMax(duration);
                            nowPositionRight = 700;

                            Glide.with(getApplicationContext())
                                    .asBitmap()
                                    .load(SongUtil.toRoundBitmap(SongUtil.loadingCover(getApplicationContext(), MusicService.songRight.getPath())))
                                    .into(iv_cover_right);
                        }
                    }
                }, 700);
            }
            sb_progress_right.setProgress(nowPositionRight);
            nowPositionRight = nowPositionRight + 1000;//毫秒单位
            if (nowPositionRight>=nowDurationRight){
                nowPositionRight=0;
            }
        }
    }

    //更新播放状态
    public void updatePlayState(Boolean isLeft) {
        // Reads the service's static players directly rather than through the binder, and returns
        // without change while a player is still null.
        if (isLeft) {
            if (MusicService.leftMediaPlayer == null) {
                return;
            }
            // sendBroadcast returns before receivers run, so when called from play, next or pre,
            // this can read the state from before the action.
            if (MusicService.leftMediaPlayer.isPlaying()) {
                iv_player_play_left.setImageResource(R.drawable.ic_baseline_pause);
                animCoverLeft.start();
            } else {
                iv_player_play_left.setImageResource(R.drawable.ic_baseline_play);
                animCoverLeft.pause();
            }
        } else {
            if (MusicService.rightMediaPlayer == null) {
                return;
            }
            if (MusicService.rightMediaPlayer.isPlaying()) {
                iv_player_play_right.setImageResource(R.drawable.ic_baseline_pause);
                animCoverRight.start();
            } else {
                iv_player_play_right.setImageResource(R.drawable.ic_baseline_play);
                animCoverRight.pause();
            }
        }
    }

    //点击事件
    @Override
    public void onClick(View view) {
        // Next and previous reset the side's counter to 0 and set its duration flag, so the coming
        // ticks pick up the new length and cover; play and pause leave the counter as it is.
        switch (view.getId()) {
            case R.id.iv_player_play_left:
                play(true);
                break;

            case R.id.iv_player_play_right:
                play(false);
                break;

            case R.id.ib_player_next_left:
                next(true);
                nowPositionLeft = 0;
                isGetDurationLeft = true;

                break;
            case R.id.ib_player_next_right:
                next(false);
                nowPositionRight = 0;
                isGetDurationRight = true;

                break;
            case R.id.ib_player_previous_left:
                pre(true);
                nowPositionLeft = 0;
                isGetDurationLeft = true;

                break;
            case R.id.ib_player_previous_right:
                pre(false);
                nowPositionRight = 0;
                isGetDurationRight = true;

                break;
        }
    }

    //发送播放暂停的广播
    public void play(Boolean isLeft) {
        // The service tells the sides apart only by the KEY_ACTION code in the bundle; the intent
        // action is the same for both.
        Intent i_play = new Intent(MusicService.ACTION);
        Bundle bundle = new Bundle();
        if (isLeft) {
            bundle.putInt(MusicService.KEY_ACTION, MusicService.ACTION_PLAY_PAUSE);
        } else {
            bundle.putInt(MusicService.KEY_ACTION, MusicService.ACTION_PLAY_PAUSE_RIGHT);
        }
        i_play.putExtras(bundle);
        sendBroadcast(i_play);
        updatePlayState(isLeft);
    }

    //发送下一首的广播
    public void next(Boolean isLeft) {
        // Same broadcast pattern with the next-song codes.
        Intent i_play = new Intent(MusicService.ACTION);
        Bundle bundle = new Bundle();
        if (isLeft) {
            bundle.putInt(MusicService.KEY_ACTION, MusicService.ACTION_NEXT);
        } else {
            bundle.putInt(MusicService.KEY_ACTION, MusicService.ACTION_NEXT_RIGHT);
        }
        i_play.putExtras(bundle);
        sendBroadcast(i_play);
        updatePlayState(isLeft);
    }

    //发送上一首的广播
    public void pre(Boolean isLeft) {
        // Same broadcast pattern with the previous-song codes.
        Intent i_play = new Intent(MusicService.ACTION);
        Bundle bundle = new Bundle();
        if (isLeft) {
            bundle.putInt(MusicService.KEY_ACTION, MusicService.ACTION_PRE);
        } else {
            bundle.putInt(MusicService.KEY_ACTION, MusicService.ACTION_PRE_RIGHT);
        }
        i_play.putExtras(bundle);
        sendBroadcast(i_play);
        updatePlayState(isLeft);
    }

    /**
     * Rescans the device, replaces songList and installs a new adapter and layout manager on the
     * left list; it runs at start-up and again after the storage permission answer.
     */
    public void loadSongList() {
        songList = ScanMusicUtils.getMusicData(this);
        SongAdapter adapter = new SongAdapter(songList);
        //显示
        rv_music_list_left = findViewById(R.id.rv_music_list_left);
        //纵向
        layoutManager = new LinearLayoutManager(this);
        rv_music_list_left.setLayoutManager(layoutManager);
        //获取数据
        rv_music_list_left.setAdapter(adapter);
        //监听点击
        adapter.setOnSongItemClickListen(new SongAdapter.OnSongItemClickListen() {
            @Override
            public void onClick_Song(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                sendBroadcast(intent);
                // The path comes from songList at the clicked position, so the adapter's list and
                // the field must hold the same order.
                musicControl.setPath(getApplicationContext(), songList.get(position).path);
                isGetDurationLeft = true;
                ShareUtil.putInt(getApplicationContext(), ShareNames.NOW_SONG_ID_LEFT, 0);
                // Playback toggles and the duration is read 300 ms later, on the handler's thread,
                // the main thread here, which stays free meanwhile.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        musicControl.playPause(true);
                        tv_time_total_left.setText(SongUtil.timeToString(musicControl.getDuration()));
                    }
                }, 300);
            }
        });
    }

    /**
     * Same as loadSongList for the right list; it also overwrites songList and the shared
     * layoutManager field, and the click handler uses setPathRight and the right duration.
     */
    public void loadSongRight() {
        songList = ScanMusicUtils.getMusicData(this);
        SongAdapterRight adapter = new SongAdapterRight(songList);
        layoutManager = new LinearLayoutManager(this);
        rv_music_list_right = findViewById(R.id.rv_music_list_right);
        rv_music_list_right.setLayoutManager(layoutManager);
        //获取数据
        rv_music_list_right.setAdapter(adapter);
        adapter.setOnSongItemClickListen(new SongAdapterRight.OnSongItemClickListen() {
            @Override
            public void onClick_Song(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                sendBroadcast(intent);
                musicControl.setPathRight(getApplicationContext(), songList.get(position).path);
                isGetDurationRight = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        musicControl.playPause(false);
                        tv_time_total_right.setText(SongUtil.timeToString(musicControl.getDurationRight()));
                    }
                }, 300);
            }
        });
    }
}
