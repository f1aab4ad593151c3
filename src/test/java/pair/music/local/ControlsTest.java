/*
 * Drives the main screen's secondary controls through clicks, broadcasts and direct permission
 * callbacks. It checks the ear volumes recorded by the Robolectric media-player shadows, values
 * saved through ShareUtil, pane visibility and icons. Most tests begin from startPlaying so that
 * both players exist. Each volume pair is one player's left and right channel gain, so {1, 0}
 * means that player is heard only in the left ear.
 */
package pair.music.local;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import device.Device;
import pair.music.local.dialog.CreateVolumeDialog;
import pair.music.local.service.MusicService;
import pair.music.local.share.ShareUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The volume dialogs, exchange, the cover/list toggles, the layout modes, the permission answers,
 * a Bluetooth headset going away and the close button.
 */
public class ControlsTest extends AppTest {

    /** Both players built from the first song and playing. */
    private MainActivity startPlaying() throws Exception {
        MainActivity main = start();
        click(main, R.id.iv_player_play_left);
        click(main, R.id.iv_player_play_right);
        return main;
    }

    /**
     * Returns {left channel, right channel} of one player as its shadow last recorded them.
     */
    private static float[] volumes(boolean left) {
        ShadowMediaPlayer player = shadowOf(player(left));
        return new float[]{player.getLeftVolume(), player.getRightVolume()};
    }

    private static CreateVolumeDialog volumeDialog(MainActivity main, int button) {
        click(main, button);
        // The click shows the dialog, and the latest dialog is taken to be the one just opened.
        return (CreateVolumeDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void volumeDialogShowsAndSetsTheVolumeOfItsPlayer() throws Exception {
        MainActivity main = startPlaying();
        CreateVolumeDialog dialog = volumeDialog(main, R.id.ib_player_volume_left);
        // The bar starts at 100, that is full volume 1.0. Progress 53 must become 0.53 on the left
        // player's left channel only. The right player must stay at {0, 1}, and 0.53 must be saved
        // under leftVolume.
        assertEquals(100, dialog.sb_volume.getProgress());
        dialog.sb_volume.setProgress(53);
        idle(0);
        assertArrayEquals(new float[]{0.53f, 0}, volumes(true), 0.001f);
        assertArrayEquals(new float[]{0, 1}, volumes(false), 0.001f);
        assertEquals(0.53f, ShareUtil.getFloat(main, "leftVolume", 1), 0.001f);
        dialog.dismiss();
        // Reopening the dialog reads the saved value, so the bar now starts at 53 rather than 100.
        assertEquals(53, volumeDialog(main, R.id.ib_player_volume_left).sb_volume.getProgress());

        dialog = volumeDialog(main, R.id.ib_player_volume_right);
        assertEquals(100, dialog.sb_volume.getProgress());
        dialog.sb_volume.setProgress(70);
        idle(0);
        assertArrayEquals(new float[]{0, 0.7f}, volumes(false), 0.001f);
        // Changing the right player must leave the left player's earlier 0.53 untouched.
        assertArrayEquals(new float[]{0.53f, 0}, volumes(true), 0.001f);
        assertEquals(70, volumeDialog(main, R.id.ib_player_volume_right).sb_volume.getProgress());
    }

    @Test
    public void volumeGoesToTheEarsThatTheSavedTrackGives() throws Exception {
        MainActivity main = startPlaying();
        // Indexed by the saved track value. Each entry holds the left player's pair, then the
        // right player's pair, for a volume broadcast of 0.5 left and 0.8 right.
        float[][][] expected = {
                {{0.5f, 0}, {0, 0.8f}},       // 0: each player in its own ear
                {{0, 0.5f}, {0.8f, 0}},       // 1: exchanged
                {{0.5f, 0.5f}, {0.8f, 0}},    // 2: left player alone, in both ears
                {{0.5f, 0.5f}, {0.8f, 0.8f}}, // 3: right player alone, in both ears
        };
        for (int track = 0; track < 4; track++) {
            // The track is saved before each broadcast, so each pass checks the routing for the
            // value saved at that moment.
            ShareUtil.putInt(main, "track", track);
            Intent volume = new Intent(MusicService.ACTION_VOLUME);
            volume.putExtra(MusicService.MAIN_ACTIVITY_VOLUME_LEFT, 0.5f);
            volume.putExtra(MusicService.MAIN_ACTIVITY_VOLUME_RIGHT, 0.8f);
            main.sendBroadcast(volume);
            idle(0);
            assertArrayEquals("track " + track, expected[track][0], volumes(true), 0.001f);
            assertArrayEquals("track " + track, expected[track][1], volumes(false), 0.001f);
        }
    }

    @Test
    public void exchangeSwapsTheEarsAndTheModeIconsThenSwapsBack() throws Exception {
        MainActivity main = startPlaying();
        // Exchange swaps which ear each player uses and swaps the mode icons with it. A second
        // click restores the starting state.
        click(main, R.id.iv_exchange);
        assertArrayEquals(new float[]{0, 1}, volumes(true), 0.001f);
        assertArrayEquals(new float[]{1, 0}, volumes(false), 0.001f);
        assertEquals(R.drawable.ic_play_right, icon(main, R.id.ib_mode_left));
        assertEquals(R.drawable.ic_play_left, icon(main, R.id.ib_mode_right));
        click(main, R.id.iv_exchange);
        assertArrayEquals(new float[]{1, 0}, volumes(true), 0.001f);
        assertArrayEquals(new float[]{0, 1}, volumes(false), 0.001f);
        assertEquals(R.drawable.ic_play_left, icon(main, R.id.ib_mode_left));
        assertEquals(R.drawable.ic_play_right, icon(main, R.id.ib_mode_right));
    }

    @Test
    public void coverListToggleShowsTheListAtTheCurrentSongThenTheCover() throws Exception {
        MainActivity main = start();
        int[][] panes = {
                {R.id.btn_list_left, R.id.rl_list_left, R.id.rl_cover_left, R.id.rv_music_list_left, R.id.ib_player_previous_left},
                {R.id.btn_list_right, R.id.rl_list_right, R.id.rl_cover_right, R.id.rv_music_list_right, R.id.ib_player_previous_right}};
        for (int[] pane : panes) {
            // Previous from the first song wraps to the third, at position 2, so the list opened
            // next should hold that row.
            click(main, pane[4]);
            click(main, pane[0]);
            assertEquals(View.VISIBLE, main.findViewById(pane[1]).getVisibility());
            assertEquals(View.GONE, main.findViewById(pane[2]).getVisibility());
            RecyclerView list = main.findViewById(pane[3]);
            // A holder for position 2 shows that the current song's row was laid out when the list
            // opened.
            assertNotNull(list.findViewHolderForAdapterPosition(2));
            click(main, pane[0]);
            assertEquals(View.GONE, main.findViewById(pane[1]).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(pane[2]).getVisibility());
        }
    }

    @Test
    public void modeButtonsStepThroughTheLayoutsAndTheModeIsRestored() throws Exception {
        MainActivity main = startPlaying();
        View left = main.findViewById(R.id.ll_left);
        View right = main.findViewById(R.id.ll_right);
        // both panes at the start; the left button: left only, both panes
        click(main, R.id.ib_mode_left);
        assertEquals(View.GONE, right.getVisibility());
        assertFalse(MusicService.rightMediaPlayer.isPlaying());
        assertTrue(MusicService.leftMediaPlayer.isPlaying());
        assertArrayEquals(new float[]{1, 1}, volumes(true), 0.001f);
        click(main, R.id.ib_mode_left);
        assertEquals(View.VISIBLE, right.getVisibility());
        // A second click restores both panes and saves mode 0 under changMode.
        assertEquals(0, ShareUtil.getInt(main, "changMode", -1));
        // the right button: right only, both panes, right only again
        click(main, R.id.iv_player_play_right);
        click(main, R.id.ib_mode_right);
        assertEquals(View.GONE, left.getVisibility());
        assertFalse(MusicService.leftMediaPlayer.isPlaying());
        assertArrayEquals(new float[]{1, 1}, volumes(false), 0.001f);
        click(main, R.id.ib_mode_right);
        assertEquals(View.VISIBLE, left.getVisibility());
        click(main, R.id.ib_mode_right);
        assertEquals(View.GONE, left.getVisibility());
        // Right-only mode is saved as 3. Its icon cycle is right only, both panes, then right only
        // again.
        assertEquals(3, ShareUtil.getInt(main, "changMode", -1));

        // The notice was already accepted, so this launch's next activity is the main screen,
        // which must restore the saved right-only layout.
        Device.launch();
        MainActivity again = opened(Device.next().get());
        assertEquals(View.GONE, again.findViewById(R.id.ll_left).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_right).getVisibility());
    }

    @Test
    public void storageAnswerReloadsTheListsThenBluetoothRefusalShowsAToast() throws Exception {
        MainActivity main = start();
        // Starting the screen asks for storage reading first.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // A fourth song added after the first scan can appear only if the permission answer scans
        // again.
        Device.addSong("Four", "Dora", "Fourth", 90000);
        shadowOf(main).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Request code 1 carries the storage answer; code 2 below carries the Bluetooth one.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.rv_music_list_left)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.rv_music_list_right)).getAdapter().getItemCount());
        // Previous from the first song now wraps to the new fourth song, so playback uses the
        // grown list as well.
        click(main, R.id.ib_player_previous_left);
        assertEquals("Four", text(main, R.id.tv_title_left));
        // The storage answer is followed by a request for Bluetooth connect.
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        main.onRequestPermissionsResult(2, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, new int[]{PackageManager.PERMISSION_DENIED});
        // Denying Bluetooth shows the text of bluetooth_off_no_music as a toast.
        assertEquals(main.getString(R.string.bluetooth_off_no_music), ShadowToast.getTextOfLatestToast());

        // an answer that comes before the service connects
        MainActivity early = Robolectric.buildActivity(MainActivity.class).create().get();
        early.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        opened(early);
        assertEquals(4, ((RecyclerView) early.findViewById(R.id.rv_music_list_left)).getAdapter().getItemCount());
        // The left song saved above is index 3, Four, so previous steps back to index 2, Three.
        click(early, R.id.ib_player_previous_left);
        assertEquals("Three", text(early, R.id.tv_title_left));
    }

    @Test
    public void headsetDisconnectPausesThePlayingPlayerOnly() throws Exception {
        MainActivity main = startPlaying();
        // This click pauses the right player, so only the left one is playing when the disconnect
        // arrives.
        click(main, R.id.iv_player_play_right);
        // The connect permission is granted to the application before the disconnect broadcast is
        // sent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        idle(0);
        assertFalse(MusicService.leftMediaPlayer.isPlaying());
        assertFalse(MusicService.rightMediaPlayer.isPlaying());
        // The left play button must show the play icon again, not pause.
        assertEquals(R.drawable.ic_baseline_play, icon(main, R.id.iv_player_play_left));
    }

    @Test
    public void closeButtonClosesTheMainScreen() throws Exception {
        addSongs();
        // The controller is kept so the screen can later be taken through pause, stop and destroy.
        Device.launch().get().findViewById(R.id.btn_ok).performClick();
        ActivityController<? extends Activity> screen = Device.next();
        MainActivity main = opened(screen.get());
        click(main, R.id.iv_player_play_left);
        click(main, R.id.btn_close);
        assertTrue(main.isFinishing());
        screen.pause().stop().destroy();
        // After destruction the left position must not move over 1.5 s of real time, so the
        // progress timer is no longer running.
        Thread.sleep(100);
        int position = MainActivity.nowPositionLeft;
        Thread.sleep(1500);
        assertEquals(position, MainActivity.nowPositionLeft);
    }

    @Test
    public void aDestroyedServiceNoLongerAnswersTheButtons() throws Exception {
        addSongs();
        Device.launch();
        // The service is created and destroyed at once. A play-pause broadcast after that must not
        // build a left player.
        Robolectric.buildService(MusicService.class).create().destroy();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MusicService.ACTION).putExtra(MusicService.KEY_ACTION, MusicService.ACTION_PLAY_PAUSE));
        idle(0);
        assertNull(MusicService.leftMediaPlayer);
    }
}
