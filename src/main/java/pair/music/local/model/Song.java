/*
 * Holds the details of one scanned song. ScanMusicUtils makes one per media-store row. The fields
 * are public and can be changed, alongside their getters.
 */
package pair.music.local.model;

/**
 * One song of the device's music. The duration is in milliseconds.
 */
public class Song {
    public String name;
    public String singer;
    public String album;
    public int duration;
    public String path;

    /**
     * The arguments follow the scan's column order: title, artist, album, duration, then the data
     * path.
     */
    public Song(String name, String singer, String album, int duration, String path) {
        this.name = name;
        this.singer = singer;
        this.album = album;
        this.duration = duration;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getSinger() {
        return singer;
    }

    public String getAlbum() {
        return album;
    }

    public int getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
