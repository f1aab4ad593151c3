/*
 * Stateless helpers for the player screens. One turns a millisecond length into a
 * minutes-and-seconds label. One reads a cover bitmap from a song file's embedded picture, falling
 * back to grey. One cuts the middle of a bitmap into a round disc.
 */
package pair.music.local.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.Locale;

public class SongUtil {

    /**
     * Milliseconds as "mm:ss".
     */
    public static String timeToString(int time) {
        // Integer division drops the leftover milliseconds, so 61999 gives 61 s and "01:01".
        // Minutes are not capped at 59, so 75 minutes shows as "75:00".
        int seconds = time / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The picture embedded in the file, else a plain grey placeholder cover.
     */
    public static Bitmap loadingCover(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        byte[] picture = null;
        try {
            retriever.setDataSource(path);
            picture = retriever.getEmbeddedPicture();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Release runs in finally, so the retriever is freed whether or not reading worked.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (picture != null) {
            return BitmapFactory.decodeByteArray(picture, 0, picture.length);
        }
        // The fallback is a 300 by 300 square filled with grey.
        Bitmap cover = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.GRAY);
        return cover;
    }

    /**
     * The largest circle in the middle of the bitmap; the rest is transparent.
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        Canvas canvas = new Canvas(round);
        // Shifts the canvas so the centred square of the source lands at the origin. For a 400 by
        // 300 bitmap, size is 300 and the shift is -50 on x and 0 on y. The circle of radius 150
        // drawn at (200, 150) then exactly fills the 300 by 300 result.
        canvas.translate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size / 2f, paint);
        return round;
    }
}
