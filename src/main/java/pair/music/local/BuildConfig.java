package pair.music.local;

public final class BuildConfig {
    public static final String APPLICATION_ID = "pair.music.local";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final int VERSION_CODE = 10;
    public static final String VERSION_NAME = "1.0";
}
