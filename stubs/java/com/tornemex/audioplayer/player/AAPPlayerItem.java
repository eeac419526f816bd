package com.tornemex.audioplayer.player;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class AAPPlayerItem {
    public final String title;
    public final String album;
    public final String artist;
    public final String path;
    public final String cover;

    public AAPPlayerItem(String title, String album, String artist, String path, String cover) {
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.path = path;
        this.cover = cover;
    }
}
