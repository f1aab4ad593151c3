/*
 * String keys for stored player state: left and right song ids, play mode, per-side volumes,
 * current track and a channel-swap flag.
 */
package pair.music.local.share;

public class ShareNames {

    //单源歌名id
    public static final String NOW_SONG_ID_LEFT = "nowSongIdLeft";
    public static final String NOW_SONG_ID_RIGHT = "nowSongIdRight";

    //播放模式
    public static final String PLAYER_MODE = "playerMode";
    public static final String CHANGE_MODE = "changMode";
    public static final String CHANGE_MODE_BTN = "changModeBtn";
    //播放模式

    //音量
    public static final String LEFT_VOLUME = "leftVolume";
    public static final String RIGHT_VOLUME = "rightVolume";
    //音量

    //当前轨
    public static final String TRACK = "track";
    //当前轨

    //左右声道调换
    public static String EXCHANGE="exchange";
}
