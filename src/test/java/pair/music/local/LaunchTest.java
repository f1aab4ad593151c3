package pair.music.local;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launch() throws Exception {
        Device.addSong("One", "A", "X", 61000);
        Device.addSong("Two", "B", "Y", 125000);
        Device.addSong("Three", "C", "Z", 30000);
        Activity secret = Device.launch().get();
        TextView con = secret.findViewById(R.id.tv_con);
        System.out.println(con.getText());
        secret.findViewById(R.id.btn_ok).performClick();
        assertTrue(secret.isFinishing());
        MainActivity main = (MainActivity) Device.next().get();
        shadowOf(getMainLooper()).idle();
        System.out.println(((TextView) main.findViewById(R.id.tv_title_left)).getText());
        System.out.println(((TextView) main.findViewById(R.id.tv_title_right)).getText());
    }
}
