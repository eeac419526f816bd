package com.tornemex.audioplayer.player;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* Stand-in for the e-reader SDK's audio player (com.tornemex, not served): a play list played with MediaPlayer. */
public class AAPManager {

    public enum PlayTrackMode {
        PLAY_NOW, PLAY_NEXT, PLAY_END
    }

    public static final class Singleton {
        private static final AAPManager INSTANCE = new AAPManager();

        public static AAPManager get() {
            return INSTANCE;
        }
    }

    private final List<AAPListener> listeners = new ArrayList<>();
    private final List<AAPPlayerItem> playlist = new ArrayList<>();
    private int current = -1;
    private MediaPlayer player;

    public static String getAAPVersion() {
        return "1.2.9";
    }

    public static String getDependencyLog() {
        return "MediaPlayer";
    }

    public void addListener(AAPListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public List<AAPPlayerItem> getPlaylist() {
        return playlist;
    }

    public void playSong(PlayTrackMode mode, AAPPlayerItem[] items) {
        switch (mode) {
            case PLAY_NOW:
                playlist.addAll(Math.max(current, 0), Arrays.asList(items));
                play(Math.max(current, 0));
                break;
            case PLAY_NEXT:
                playlist.addAll(current + 1, Arrays.asList(items));
                break;
            default:
                playlist.addAll(Arrays.asList(items));
        }
        if (current < 0) {
            play(0);
        }
    }

    private void play(int index) {
        if (index >= playlist.size()) {
            for (AAPListener l : listeners) {
                l.onPlaylistEnd();
            }
            return;
        }
        if (player == null) {
            for (AAPListener l : listeners) {
                l.onPlayerCreated();
            }
        } else {
            player.release();
        }
        current = index;
        player = new MediaPlayer();
        try {
            player.setDataSource(playlist.get(index).path);
            player.setOnCompletionListener(mp -> play(current + 1));
            player.prepare();
            player.start();
            for (AAPListener l : listeners) {
                l.onPlayItem(playlist.get(index), index);
            }
        } catch (Exception e) {
            for (AAPListener l : listeners) {
                l.onPlayerErrorAppendMessage(e.toString());
            }
        }
    }
}
