/*
 * Runs each playback scenario for both sides, using index arrays so that side 0 selects the left
 * views and player and side 1 the right ones. Checks cover the player's data source against the
 * song paths, the labels and icons, the saved song index, the seek bar and the notification.
 * Progress timers run on their own threads, so some steps wait in real time as well as moving the
 * looper clock.
 */
package pair.music.local;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import pair.music.local.service.MusicService;
import pair.music.local.share.ShareUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback, for the left and the right player, from the buttons, lists and seek bars.
 */
public class PlaybackTest extends AppTest {
    // the views of the left player, then those of the right one
    private static final int[] LIST = {R.id.btn_list_left, R.id.btn_list_right};
    private static final int[] ROWS = {R.id.rv_music_list_left, R.id.rv_music_list_right};
    private static final int[] PLAY = {R.id.iv_player_play_left, R.id.iv_player_play_right};
    private static final int[] NEXT = {R.id.ib_player_next_left, R.id.ib_player_next_right};
    private static final int[] PREVIOUS = {R.id.ib_player_previous_left, R.id.ib_player_previous_right};
    private static final int[] TITLE = {R.id.tv_title_left, R.id.tv_title_right};
    private static final int[] SINGER = {R.id.tv_singer_left, R.id.tv_singer_right};
    private static final int[] TOTAL = {R.id.tv_time_total_left, R.id.tv_time_total_right};
    private static final int[] NOW = {R.id.tv_time_now_left, R.id.tv_time_now_right};
    private static final int[] SEEK = {R.id.sb_progress_left, R.id.sb_progress_right};
    private static final int[] COVER = {R.id.iv_cover_left, R.id.iv_cover_right};
    /**
     * Preference keys under which each side saves its current song index.
     */
    private static final String[] SAVED = {"nowSongIdLeft", "nowSongIdRight"};

    /**
     * Side 0 maps to the left player and side 1 to the right.
     */
    private static ShadowMediaPlayer player(int side) {
        return shadowOf(player(side == 0));
    }

    private static boolean playing(int side) {
        return player(side == 0).isPlaying();
    }

    /**
     * Opens the list and scrolls so the row gets a view holder. It then clicks the row and closes
     * the list, which shows the cover again.
     */
    private void pick(MainActivity main, int side, int row) throws InterruptedException {
        click(main, LIST[side]);
        RecyclerView list = main.findViewById(ROWS[side]);
        list.scrollToPosition(row);
        idle(0);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle(0);
        click(main, LIST[side]);
        // the progress timer ticks on its own thread; its check of the length runs 700 ms later
        ImageView cover = main.findViewById(COVER[side]);
        // Polls up to 250 times until the cover has a drawable. Each pass sleeps 20 ms and moves
        // the clock 600 ms, that is idle(100) plus its half-second settle.
        for (int wait = 0; wait < 250 && cover.getDrawable() == null; wait++) {
            Thread.sleep(20);
            idle(100);
        }
    }

    @Test
    public void pickingASongPlaysItWithItsTitleProgressAndTurningCover() throws Exception {
        MainActivity main = start();
        for (int side = 0; side < 2; side++) {
            pick(main, side, 1);
            assertTrue(playing(side));
            assertEquals(DataSource.toDataSource(paths[1]), player(side).getDataSource());
            assertEquals("Two", text(main, TITLE[side]));
            assertEquals("Bert", text(main, SINGER[side]));
            // Two lasts 125000 ms, shown as "02:05" and used as the seek bar's maximum.
            assertEquals("02:05", text(main, TOTAL[side]));
            assertEquals(R.drawable.ic_baseline_pause, icon(main, PLAY[side]));
            assertEquals(1, ShareUtil.getInt(main, SAVED[side], -1));
            ImageView cover = main.findViewById(COVER[side]);
            assertEquals(125000, ((SeekBar) main.findViewById(SEEK[side])).getMax());
            assertNotNull(cover.getDrawable());
            // The cover turns while playing, so a second of frames must change its angle.
            float angle = cover.getRotation();
            idle(1000);
            assertNotEquals(angle, cover.getRotation(), 0.1f);
        }
    }

    @Test
    public void playButtonBuildsThePlayerFromTheSavedSongThenPausesAndResumes() throws Exception {
        MainActivity main = start();
        // Saved indexes 2 and 1 make the left player start on Three and the right on Two, hence
        // paths[2 - side].
        ShareUtil.putInt(main, "nowSongIdLeft", 2);
        ShareUtil.putInt(main, "nowSongIdRight", 1);
        for (int side = 0; side < 2; side++) {
            click(main, PLAY[side]);
            assertTrue(playing(side));
            assertEquals(DataSource.toDataSource(paths[2 - side]), player(side).getDataSource());
            assertEquals(side == 0 ? "Three" : "Two", text(main, TITLE[side]));
            assertEquals(R.drawable.ic_baseline_pause, icon(main, PLAY[side]));
            click(main, PLAY[side]);
            assertFalse(playing(side));
            assertEquals(R.drawable.ic_baseline_play, icon(main, PLAY[side]));
            click(main, PLAY[side]);
            assertTrue(playing(side));
        }
    }

    @Test
    public void aSavedSongThatIsGoneFallsBackToTheFirst() throws Exception {
        // Indexes 5 and 3 lie past the last index, 2, of three songs, so both players must start
        // on the first song.
        ShareUtil.putInt(RuntimeEnvironment.getApplication(), "nowSongIdLeft", 5);
        ShareUtil.putInt(RuntimeEnvironment.getApplication(), "nowSongIdRight", 3);
        MainActivity main = start();
        for (int side = 0; side < 2; side++) {
            click(main, PLAY[side]);
            assertEquals(DataSource.toDataSource(paths[0]), player(side).getDataSource());
        }
    }

    @Test
    public void aSongThatCannotBeOpenedLeavesNoPlayerToStart() throws Exception {
        MainActivity main = start();
        // Opening the first song throws in the shadow player. Neither the play button nor picking
        // row 0 may then leave a player behind.
        ShadowMediaPlayer.addException(DataSource.toDataSource(paths[0]), new IOException("unreadable"));
        for (int side = 0; side < 2; side++) {
            click(main, PLAY[side]);
            assertNull(player(side == 0));
            click(main, LIST[side]);
            ((RecyclerView) main.findViewById(ROWS[side])).findViewHolderForAdapterPosition(0).itemView.performClick();
            idle(0);
            assertNull(player(side == 0));
        }
    }

    @Test
    public void playWithNoMusicDoesNothing() throws Exception {
        // No songs were added, so both lists are empty.
        MainActivity main = acceptNotice();
        click(main, PLAY[0]);
        click(main, PLAY[1]);
        assertNull(MusicService.leftMediaPlayer);
        assertNull(MusicService.rightMediaPlayer);
        assertEquals("", text(main, TITLE[0]));
    }

    @Test
    public void nextAndPreviousWrapRoundAndSaveTheSong() throws Exception {
        MainActivity main = start();
        for (int side = 0; side < 2; side++) {
            // Previous from index 0 wraps to 2. Next then wraps to 0, and next again gives 1, each
            // index being saved.
            click(main, PREVIOUS[side]);
            assertEquals("Three", text(main, TITLE[side]));
            assertEquals(DataSource.toDataSource(paths[2]), player(side).getDataSource());
            assertTrue(playing(side));
            assertEquals(2, ShareUtil.getInt(main, SAVED[side], -1));
            click(main, NEXT[side]);
            assertEquals("One", text(main, TITLE[side]));
            click(main, NEXT[side]);
            assertEquals("Two", text(main, TITLE[side]));
            assertEquals(DataSource.toDataSource(paths[1]), player(side).getDataSource());
            assertEquals(1, ShareUtil.getInt(main, SAVED[side], -1));
        }
    }

    @Test
    public void seekBarMovesThePlayerAndTheTimeLabel() throws Exception {
        MainActivity main = start();
        for (int side = 0; side < 2; side++) {
            pick(main, side, 1);
            SeekBar seek = main.findViewById(SEEK[side]);
            SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
            listener.onStartTrackingTouch(seek);
            // Progress is set between the start and stop tracking calls, the way a drag delivers
            // it.
            seek.setProgress(90000);
            listener.onStopTrackingTouch(seek);
            idle(0);
            int position = player(side == 0).getCurrentPosition();
            // Up to 2 s of play is allowed after the seek, since the looper has moved on by half a
            // second.
            assertTrue("at " + position, position >= 90000 && position < 92000);
            assertEquals("01:30", text(main, NOW[side]));
            // near the end the next tick passes the length, and the position starts again
            listener.onStartTrackingTouch(seek);
            // 124800 is 200 ms before the 125000 ms end. After 300 ms of real time a tick should
            // have found the length passed and reset the position to 0.
            seek.setProgress(124800);
            listener.onStopTrackingTouch(seek);
            Thread.sleep(300);
            assertEquals(0, side == 0 ? MainActivity.nowPositionLeft : MainActivity.nowPositionRight);
        }
    }

    @Test
    public void theEndOfASongPlaysTheNextOne() throws Exception {
        MainActivity main = start();
        for (int side = 0; side < 2; side++) {
            pick(main, side, 2);
            // Song three lasts 30000 ms. 31 s of clock lets it finish, so the player wraps round
            // to the first song.
            idle(31000);
            assertEquals(DataSource.toDataSource(paths[0]), player(side).getDataSource());
            assertTrue(playing(side));
        }
    }

    @Test
    public void reconnectingShowsTheSavedSongAndPlayState() throws Exception {
        MainActivity main = start();
        pick(main, 0, 2);
        // A second screen on the same service must show the left song Three, Cleo and 00:30, with
        // the pause icon because the song still plays.
        MainActivity again = opened(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("Three", text(again, TITLE[0]));
        assertEquals("Cleo", text(again, SINGER[0]));
        assertEquals("00:30", text(again, TOTAL[0]));
        assertEquals(R.drawable.ic_baseline_pause, icon(again, PLAY[0]));
    }

    @Test
    public void eachStateChangePostsTheSongsOfBothPlayers() throws Exception {
        MainActivity main = start();
        pick(main, 0, 1);
        pick(main, 1, 2);
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first posted notification, whose custom view carries both players' titles.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(R.drawable.ic_app, notification.getSmallIcon().getResId());
        // The remote views are inflated into a throwaway parent so their texts can be read.
        View view = notification.contentView.apply(context, new FrameLayout(context));
        assertEquals("Two", text(view, R.id.tv_notification_left));
        assertEquals("Three", text(view, R.id.tv_notification_right));
    }
}
