package com.tornemex.pax.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
class ThreadsManager {
    static final class Singleton {
        private static final ThreadsManager INSTANCE = new ThreadsManager();

        static ThreadsManager get() {
            return INSTANCE;
        }
    }

    final ExecutorService executor = Executors.newCachedThreadPool();
    final ExecutorService downloadExecutor = Executors.newFixedThreadPool(2);
    final ExecutorService coverExecutor = Executors.newFixedThreadPool(2);
}
