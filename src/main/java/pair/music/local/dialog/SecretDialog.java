/*
 * A dialog that shows the text of the raw resource recret, with OK and cancel buttons whose
 * actions the caller supplies. Listeners must be set before the dialog is first created, because
 * onCreate attaches them only once and skips any that are still null, which leaves that button
 * without a handler. Unlike the volume dialog, it can be dismissed with Back.
 */
package pair.music.local.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import pair.music.local.R;

public class SecretDialog extends Dialog {
    private Button btn_cancel;
    private Button btn_ok;
    private View.OnClickListener cancelOnClickListener;
    private Context context;
    private View.OnClickListener okOnClickListener;
    private TextView tv_con;

    public SecretDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SecretDialog(Activity context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setCancelOnClickListener(View.OnClickListener listener) {
        this.cancelOnClickListener = listener;
    }

    public void setOkOnClickListener(View.OnClickListener listener) {
        this.okOnClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret_dialog);
        this.tv_con = findViewById(R.id.tv_con);
        this.btn_cancel = findViewById(R.id.btn_cancel);
        this.btn_ok = findViewById(R.id.btn_ok);
        String con = "";
        // Reads the whole resource into a buffer sized by available() and decodes it as UTF-8; if
        // reading fails, the text stays empty.
        try (InputStream in = getContext().getResources().openRawResource(R.raw.recret)) {
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            con = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.tv_con.setText(con);
        // A listener set after onCreate has run is never attached.
        if (this.okOnClickListener != null) {
            this.btn_ok.setOnClickListener(this.okOnClickListener);
        }
        if (this.cancelOnClickListener != null) {
            this.btn_cancel.setOnClickListener(this.cancelOnClickListener);
        }
        setCancelable(true);
    }
}
