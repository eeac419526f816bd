package com.tornemex.videoreader.reader;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class AVPManager {
    public static String getAVPVersion() {
        return "1.2.8";
    }

    public static String getDependencyLog() {
        return "VideoView";
    }
}
