/*
 * Base of the screen tests. It puts songs on the simulated device through Device, walks through
 * the first-launch notice to MainActivity, and moves the main looper's clock by hand. Each screen
 * passed to opened is recorded, so its timers can be cancelled once the test ends. Frames are
 * paused before each test, so animations advance only through idle.
 */
package pair.music.local;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import device.Device;
import pair.music.local.service.MusicService;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a new user does, on a phone with three songs, and reads its screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private final List<Activity> opened = new ArrayList<>();
    /**
     * Paths that Device returned for the three songs, in the order added, so tests can compare
     * them with a player's data source.
     */
    protected String[] paths = new String[3];

    /** The turning covers never end: frames come only as the clock is moved, not on each idle. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Three songs on the phone. */
    protected void addSongs() {
        // These lengths give the labels tests expect: 61000 ms shows "01:01", 125000 shows
        // "02:05", and 30000 shows "00:30".
        paths[0] = Device.addSong("One", "Anna", "First", 61000);
        paths[1] = Device.addSong("Two", "Bert", "Second", 125000);
        paths[2] = Device.addSong("Three", "Cleo", "Third", 30000);
    }

    /** Songs on the phone, the app started and the notice accepted. */
    protected MainActivity start() throws Exception {
        addSongs();
        return acceptNotice();
    }

    /** The service's left or right player. */
    protected static MediaPlayer player(boolean left) {
        return left ? MusicService.leftMediaPlayer : MusicService.rightMediaPlayer;
    }

    protected MainActivity acceptNotice() throws Exception {
        Activity notice = Device.launch().get();
        notice.findViewById(R.id.btn_ok).performClick();
        // Pressing ok starts the main screen. The activity Device.next hands back is recorded and
        // settled by opened.
        return opened(Device.next().get());
    }

    protected MainActivity opened(Activity activity) {
        opened.add(activity);
        idle(0);
        return (MainActivity) activity;
    }

    /** The screen's timers tick on threads of their own; a finished test stops them. */
    @After
    public void stopTimers() throws Exception {
        for (Activity activity : opened) {
            for (String name : new String[]{"timer", "timerRight"}) {
                // The two timer fields are read by reflection with access forced. A screen that
                // never made a timer leaves the field null, which is skipped.
                java.lang.reflect.Field field = MainActivity.class.getDeclaredField(name);
                field.setAccessible(true);
                Timer timer = (Timer) field.get(activity);
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    }

    /** Moves the clock on frame by frame, with half a second more for the views to settle. */
    protected static void idle(long millis) {
        // Steps of 16 ms, about one frame each. idle(0) still runs 32 steps (512 ms), and
        // idle(1000) runs 94 steps.
        for (long time = 0; time < millis + 500; time += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static int icon(Activity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // Returns the resource id the drawable was made from, so tests can compare it with
        // R.drawable ids.
        return shadowOf(drawable).getCreatedFromResId();
    }
}
