package com.tornemex.pax.sdk;

import android.os.Handler;
import android.os.Looper;

import com.tornemex.pax.sdk.exceptions.APXException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
class APXItemListenerManager implements APXItemChangesListener {
    /** One manager per item; its calls reach the item's listeners on the main thread. */
    static final class Multiton {
        private static final Map<String, APXItemListenerManager> INSTANCES = new ConcurrentHashMap<>();

        static APXItemListenerManager get(APXItem item) {
            APXItemListenerManager manager = INSTANCES.get(item.getUuid());
            if (manager == null) {
                manager = new APXItemListenerManager();
                INSTANCES.put(item.getUuid(), manager);
            }
            return manager;
        }
    }

    private final List<APXItemChangesListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    void addItemListener(APXItemChangesListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeItemListener(APXItemChangesListener listener) {
        listeners.remove(listener);
    }

    private interface Call {
        void on(APXItemChangesListener l) throws Exception;
    }

    private void each(final Call call) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (APXItemChangesListener l : listeners) {
                    try {
                        call.on(l);
                    } catch (Exception e) {
                        AcesLog.Singleton.get().error(APXItemListenerManager.class, "Listener failed", e);
                    }
                }
            }
        });
    }

    public void onItemDownloadStarted() {
        each(l -> l.onItemDownloadStarted());
    }

    public void onDownloadProgressChange(final double progress) {
        each(l -> l.onDownloadProgressChange(progress));
    }

    public void onItemDownloadPaused() {
        each(l -> l.onItemDownloadPaused());
    }

    public void onItemInstallationStarted() {
        each(l -> l.onItemInstallationStarted());
    }

    public void onItemReadyToOpen() {
        each(l -> l.onItemReadyToOpen());
    }

    public void onItemWasDeleted() {
        each(l -> l.onItemWasDeleted());
    }

    public void onDownloadDidFailed(final APXException exception) {
        each(l -> l.onDownloadDidFailed(exception));
    }
}
