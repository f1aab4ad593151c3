/*
 * Covers what a new user meets. First comes the notice shown by the launch screen, whose text
 * comes from the raw resource recret. Then comes the main screen, with both panes and both lists
 * filled from the scanned songs. Further tests check that cancel starts nothing, that a later
 * launch finishes the notice at once and starts MainActivity, and that SecretDialog shows the same
 * text and calls the handlers its caller set.
 */
package pair.music.local;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import device.Device;
import pair.music.local.dialog.SecretDialog;
import pair.music.local.service.MusicService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the first-launch notice, then the main screen with both lists.
 */
public class LaunchTest extends AppTest {

    private static String notice() throws Exception {
        // Reads the whole raw text as UTF-8. Try-with-resources closes the stream even if reading
        // fails.
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.recret)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void okOpensTheMainScreenWithBothLists() throws Exception {
        addSongs();
        Activity notice = Device.launch().get();
        assertTrue(text(notice, R.id.tv_con).startsWith("Welcome to Pair Music."));
        // The whole shown text must equal the raw resource, not just its opening words.
        assertEquals(notice(), text(notice, R.id.tv_con));
        notice.findViewById(R.id.btn_ok).performClick();
        assertTrue(notice.isFinishing());
        MainActivity main = opened(Device.next().get());

        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_left).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_right).getVisibility());
        // With nothing saved, both players show the first scanned song.
        assertEquals("One", text(main, R.id.tv_title_left));
        assertEquals("One", text(main, R.id.tv_title_right));
        ViewGroup.LayoutParams cover = main.findViewById(R.id.iv_cover_left).getLayoutParams();
        // The cover must be laid out square.
        assertEquals(cover.width, cover.height);
        for (int[] side : new int[][]{{R.id.btn_list_left, R.id.rv_music_list_left}, {R.id.btn_list_right, R.id.rv_music_list_right}}) {
            click(main, side[0]);
            RecyclerView list = main.findViewById(side[1]);
            assertEquals(3, list.getAdapter().getItemCount());
            // Row 1 holds the second song. Its shown position is 1-based, "2", and its 125000 ms
            // length reads "02:05".
            View row = list.findViewHolderForAdapterPosition(1).itemView;
            assertEquals("2", text(row, R.id.tv_position));
            assertEquals("Two", text(row, R.id.tv_title));
            assertEquals("Bert", text(row, R.id.iv_singer));
            assertEquals("Second", text(row, R.id.tv_album));
            assertEquals("02:05", text(row, R.id.tv_time));
        }
        // The field is read by reflection. It must hold MusicService's nested musicControl type,
        // which shows the screen reached the service.
        java.lang.reflect.Field control = MainActivity.class.getDeclaredField("musicControl");
        control.setAccessible(true);
        assertTrue(control.get(main) instanceof MusicService.musicControl);
    }

    @Test
    public void cancelOnlyClosesTheNotice() throws Exception {
        Activity notice = Device.launch().get();
        notice.findViewById(R.id.btn_cancel).performClick();
        assertTrue(notice.isFinishing());
        // No activity was started, so cancel leaves the app without a main screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void afterTheFirstRunTheNoticeIsSkipped() throws Exception {
        // Accepting the notice once makes the next launch finish the notice screen at once and
        // start MainActivity instead.
        acceptNotice();
        Activity notice = Device.launch().get();
        assertTrue(notice.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void secretDialogShowsTheNoticeAndRunsItsCallersHandlers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built on a plain activity, so only the dialog's own behaviour is under test.
        SecretDialog dialog = new SecretDialog(activity, R.style.Base_ThemeOverlay_MaterialComponents_Dialog_Alert);
        // Slot 0 counts ok presses and slot 1 counts cancel presses.
        int[] pressed = new int[2];
        dialog.setOkOnClickListener(v -> pressed[0]++);
        dialog.setCancelOnClickListener(v -> pressed[1]++);
        dialog.show();
        assertEquals(notice(), ((TextView) dialog.findViewById(R.id.tv_con)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertArrayEquals(new int[]{1, 0}, pressed);
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertArrayEquals(new int[]{1, 1}, pressed);
    }
}
