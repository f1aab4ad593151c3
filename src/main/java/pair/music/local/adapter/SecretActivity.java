/*
 * Shows a notice whose text is read from the raw resource recret and offers two buttons: OK starts
 * MainActivity and closes this screen, while cancel only closes it. When the stored "isFirst" flag
 * reads false, MainActivity is started at once. The notice text is read in one pass and, if
 * reading fails, the screen shows empty text.
 */
package pair.music.local.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

import pair.music.local.MainActivity;
import pair.music.local.R;
import pair.music.local.share.ShareUtil;

public class SecretActivity extends AppCompatActivity {
    private Button btn_cancel;
    private Button btn_ok;
    private TextView tv_con;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After the first launch the notice is skipped and the main screen is opened directly
        if (!ShareUtil.getBoolean(getApplicationContext(), "isFirst", true)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        setContentView(R.layout.activity_secret);
        this.tv_con = findViewById(R.id.tv_con);
        this.btn_cancel = findViewById(R.id.btn_cancel);
        this.btn_ok = findViewById(R.id.btn_ok);
        String con = "";
        // Reads the resource into a single buffer sized by available() and decodes it as UTF-8; on
        // IOException con keeps its empty value.
        try (InputStream in = getBaseContext().getResources().openRawResource(R.raw.recret)) {
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            con = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.tv_con.setText(con);
        this.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after starting MainActivity removes this screen from the back stack,
                // so Back from the main screen does not return here.
                startActivity(new Intent(SecretActivity.this, MainActivity.class));
                finish();
            }
        });
        this.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes only this activity and opens nothing else.
                finish();
            }
        });
    }
}
