package com.tornemex.audioplayer.player;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public interface AAPListener {
    void onPlayItem(AAPPlayerItem item, int index);

    void onPlayerErrorAppendMessage(String message);

    void onPlayerLog(String message);

    void onPlaylistStart(int index, int count);

    void onPlaylistEnd();

    void onPlayerControlActivated();

    void onPlayerCreated();

    void onMessage(String message);

    void onPlayerControlDesactivated();

    void onPlayerTimeUpdate();

    void onPlayerClose();
}
