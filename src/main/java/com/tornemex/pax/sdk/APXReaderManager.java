package com.tornemex.pax.sdk;

import android.app.Activity;

import com.tornemex.adr.ADRListener;
import com.tornemex.adr.ADRManager;
import com.tornemex.audioplayer.player.AAPListener;
import com.tornemex.audioplayer.player.AAPManager;
import com.tornemex.audioplayer.player.AAPPlayerItem;
import com.tornemex.videoreader.reader.AVPListener;
import com.tornemex.videoreader.reader.AVPManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class keep a track on all available readers available for the current installation of the SDK
 * <p>
 *     When a new item class is added, it's class should be added in the getManagedItemList function to let the SDK manage it
 * </p>
 *
 */
class APXReaderManager {
    private List<APXReader> readers;

    boolean webItemEnabled = false;

    /**
     * This function verify for each Adaptive component if it is registered in the Android project.
     * <p>
     *     This calls create the readers list and add all readers found to the list.
     * </p>
     *
     * @return a string describing this verification summary
     */
    final String detectAvailableReaders() {
        // The list is rebuilt on every call, so running detection again does not duplicate
        // readers.
        this.readers = new ArrayList<>();

        final StringBuilder result = new StringBuilder();
        result.append("Reader detection results:\n");

        // Each reader is detected by loading one of its classes by name. A missing library is
        // reported as "Not found" and the reader is left out of the list.
        try {
            Class.forName("com.tornemex.adr.ADRSetupParameter");
            // The reader is added before its version line is built.
            readers.add(APXReader.APR);
            result.append("ADR (Digital press reader): OK\n");
            result.append("ADR Version: " + ADRManager.getADRVersion() + " compiled for: 1.1.2\n");
        } catch (ClassNotFoundException e) {
            result.append("ADR (Digital press reader): Not found\n");
        }
        try {
            Class.forName("com.tornemex.videoreader.reader.AVPSetupParameter");
            readers.add(APXReader.AVP);
            result.append("AVP (Video player): OK\n");
            result.append("AVP Version: " + AVPManager.getAVPVersion() + " compiled for: 1.2.8\n");
            result.append("\t" + AVPManager.getDependencyLog() + "\n");
        } catch (ClassNotFoundException e) {
            result.append("AVP (Video player): Not found\n");
        }
        try {
            // Unlike the other two readers, the audio reader is probed through its manager class
            // rather than its setup parameter class.
            Class.forName("com.tornemex.audioplayer.player.AAPManager");
            readers.add(APXReader.AAP);
            result.append("AAP (Audio player): OK\n");
            result.append("AAP Version: " + AAPManager.getAAPVersion() + " compiled for: 1.2.9\n");
            result.append("\t" + AAPManager.getDependencyLog() + "\n");
        } catch (ClassNotFoundException e) {
            result.append("AAP (Audio player): Not found\n");
        }
        return result.toString();
    }

    /**
     * This function return the full list of managed item class by the SDK.
     * <p>
     *     all classes from the readers already initialized and
     *     you might add here also all item classes that you want to manage before this new content is added
     * </p>
     *
     * @return the list of supported classes
     */
    final List<Class> getManagedItemList()
    {
        // A new list is built on every call, so callers can change it without affecting the
        // readers.
        List<Class> classes = new ArrayList<Class>();
        // Detection runs lazily here if it has not run yet.
        if (this.readers == null)
            this.detectAvailableReaders();
        for (APXReader r : readers)
        {
            classes.addAll(r.managedItemClasses);
        }
        // The flag is read on every call, so changing it affects the next result.
        if (webItemEnabled) {
            classes.add(APXWebItem.class);
        }
        return classes;
    }

    /**
     * This function returns true if the input item class is managed by an available reader.
     * @param c an item class
     * @return True if the class is managed
     */
    final boolean hasReaderForClass(Class c)
    {
        return getManagedItemList().contains(c);
    }

    /**
     * This function returns true if the input reader is available.
     * @param r a reader
     * @return True if reader is available
     */
    final boolean hasReader(APXReader r)
    {
        // This reads readers directly, so detectAvailableReaders or getManagedItemList must have
        // run first; otherwise readers is null.
        return readers.contains(r);
    }


    /**
     * singleton
     */
    static final class Singleton extends APXReaderManager {
        private static APXReaderManager instance;

        /**
         * Created on the first call. Every caller shares the same instance, which is a plain
         * APXReaderManager.
         */
        static APXReaderManager get() {
            if (instance == null)
                instance = new APXReaderManager();
            return instance;
        }
    }

    // Audio Section
    /*****************************************************************
     * Audio player section
     *****************************************************************/
    WeakReference<Activity> activity;
    AAPManager aapManager;
    AAPListener aapListener;

    ADRListener adrListener;
    AVPListener avpListener;


    private AAPListener audioListener;
    protected final Object openAudio(final APXAudioItem.OpenInfo openInfo, final String contentPath) throws Exception {
        APXAudioItem audioItem = (APXAudioItem) openInfo.item;
        AcesLog.Singleton.get().info(APXManager.class, "Starting audio player for item " + audioItem.getTitle());
        this.activity = null;
        // One listener is created and reused for all later audio items.
        if (audioListener == null) {
            audioListener = new AAPListener() {
                @Override
                public void onPlayItem(AAPPlayerItem playItem, int index) {

                }

                @Override
                public void onPlayerErrorAppendMessage(String s) {
                    APXManager.Singleton.get().setPlayerStatusMessage(s);
                }

                @Override
                public void onPlayerLog(String s) {
                    AcesLog.Singleton.get().debug(APXManager.class, s);
                }

                @Override
                public void onPlaylistStart(int index, int count) {

                }

                @Override
                public void onPlaylistEnd() {
                    APXManager.Singleton.get().togglePlayerStatusMessage(false);
                }

                @Override
                public void onPlayerControlActivated() {

                }

                @Override
                public void onPlayerCreated() {
                    APXManager.Singleton.get().togglePlayerStatusMessage(true);
                }

                @Override
                public void onMessage(String s) {

                }

                @Override
                public void onPlayerControlDesactivated() {

                }

                @Override
                public void onPlayerTimeUpdate() {

                }

                @Override
                public void onPlayerClose() {
                    APXManager.Singleton.get().togglePlayerStatusMessage(false);
                }
            };
        }

        AAPManager.PlayTrackMode mode;

        // Any open mode other than NOW or NEXT appends the track at the end of the queue.
        switch (openInfo.getOpenMode()) {
            case NOW:
                mode = AAPManager.PlayTrackMode.PLAY_NOW;
                break;
            case NEXT:
                mode = AAPManager.PlayTrackMode.PLAY_NEXT;
                break;
            default:
                mode = AAPManager.PlayTrackMode.PLAY_END;
        }

        // Falls back to the remote cover URL when there is no local cover path or the file is
        // absent.
        String cover = audioItem.getCoverMediaFile(false).getPath();
        if (cover == null || !new File(cover).exists()) {
            cover = audioItem.getCover().getUrl().toString();
        }

        AAPPlayerItem aapPlayerItem = new AAPPlayerItem(openInfo.title, openInfo.getReaderTitle(), audioItem.getAuthor(), contentPath, cover);
        // The listener is passed to the player before playback starts, so the player creation and
        // close callbacks can toggle the status message.
        AAPManager.Singleton.get().addListener(audioListener);
        AAPManager.Singleton.get().playSong(mode, new AAPPlayerItem[]{aapPlayerItem});
        // The shared audio player is returned as the handle of the opened reader.
        return AAPManager.Singleton.get();
    }
}
