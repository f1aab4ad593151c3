/*
 * A dialog with a seek bar that sets the volume of one channel, left or right as chosen by isLeft.
 * Each progress change turns the bar position into a fraction of its maximum, rounded to two
 * decimals, and broadcasts it in an ACTION_VOLUME intent under the left or right key. On creation
 * the bar starts from the saved LEFT_VOLUME or RIGHT_VOLUME preference, with a default of 1.0, and
 * the window is sized to 90 percent of the display width. onCreate unboxes isLeft, so the dialog
 * needs the three-argument constructor.
 */
package pair.music.local.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import pair.music.local.R;
import pair.music.local.service.MusicService;
import pair.music.local.share.ShareNames;
import pair.music.local.share.ShareUtil;

public class CreateVolumeDialog extends Dialog {
    Activity context;
    private Boolean isLeft;
    private View.OnClickListener mClickListener;
    public SeekBar sb_volume;
    public TextView volume_position;
    private TextView volume_title;

    public CreateVolumeDialog(Activity context) {
        super(context);
        this.context = context;
    }

    public CreateVolumeDialog(Activity context, int theme, Boolean isLeft) {
        super(context, theme);
        this.context = context;
        this.isLeft = isLeft;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volume_dialog);
        this.sb_volume = findViewById(R.id.sb_volume);
        this.volume_position = findViewById(R.id.volume_position);
        this.volume_title = findViewById(R.id.volume_title);
        Window dialogWindow = getWindow();
        WindowManager m = this.context.getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // For example, a display 1080 pixels wide gives a dialog 972 pixels wide.
        p.width = (int) (d.getWidth() * 0.9d);
        p.gravity = Gravity.NO_GRAVITY;
        if (this.isLeft) {
            this.volume_title.setText(this.context.getString(R.string.volume_left));
        } else {
            this.volume_title.setText(this.context.getString(R.string.volume_right));
        }
        this.sb_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without a scale and rounding mode, divide would throw ArithmeticException for
                // quotients that never terminate; a maximum of 0 still throws.
                BigDecimal b1 = new BigDecimal(Double.toString(progress));
                BigDecimal b2 = new BigDecimal(Double.toString(seekBar.getMax()));
                // Rounded half up to 2 decimals. For example, 37 of 100 gives
                // 0.37, and 1 of 3 gives 0.33.
                float volume = b1.divide(b2, 2, RoundingMode.HALF_UP).floatValue();
                Intent intent = new Intent(MusicService.ACTION_VOLUME);
                Bundle bundle = new Bundle();
                // Each broadcast carries only one key, and that key decides which channel receives
                // the value.
                if (isLeft) {
                    bundle.putFloat(MusicService.MAIN_ACTIVITY_VOLUME_LEFT, volume);
                } else {
                    bundle.putFloat(MusicService.MAIN_ACTIVITY_VOLUME_RIGHT, volume);
                }
                intent.putExtras(bundle);
                getContext().sendBroadcast(intent);
                // The label shows raw progress, so it reads as a percentage only while the maximum
                // is 100.
                volume_position.setText(progress + "%");
            }
        });
        BigDecimal b1 = this.isLeft ? new BigDecimal(Double.toString(ShareUtil.getFloat(this.context, ShareNames.LEFT_VOLUME, 1.0f))) : new BigDecimal(Double.toString(ShareUtil.getFloat(this.context, ShareNames.RIGHT_VOLUME, 1.0f)));
        BigDecimal b2 = new BigDecimal(Double.toString(1.0d));
        // Dividing by 1 at scale 2 only rounds the saved value, so 0.567 becomes 0.57 and then
        // progress 57.
        float volume = b1.divide(b2, 2, RoundingMode.HALF_UP).floatValue();
        // The listener is already attached, so this call fires onProgressChanged whenever the
        // value differs from the current progress, and the saved volume is broadcast again.
        this.sb_volume.setProgress(Math.round(100.0f * volume));
        // Changes to p take effect only once they are written back here.
        dialogWindow.setAttributes(p);
        // Back and touches outside do not close this dialog.
        setCancelable(false);
    }
}
