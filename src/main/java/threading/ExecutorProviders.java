package threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds the {@link ExecutorProvider} in use.
 */
public abstract class ExecutorProviders {
    /**
     * Shared instance, and the initial value of provider.
     */
    public static final ExecutorProvider defaultProvider = new DefaultExecutorProvider();
    /**
     * The provider currently in use.
     */
    public static volatile ExecutorProvider provider = defaultProvider;

    /**
     * Retrieves the current {@link ExecutorProvider}.
     * @return active {@link ExecutorProvider}
     */
    public static ExecutorProvider getProvider() {
        return provider;
    }

    /**
     * The {@link ExecutorProvider} used by default, which just wraps a
     * {@link java.util.concurrent.ThreadPoolExecutor}.
     */
    public static class DefaultExecutorProvider implements ExecutorProvider {

        @Override
        public ExecutorService newExecutor(ThreadFactory threadFactory, PowerMode poweredMode) {
            // With one core thread, tasks run one at a time in submission order.
            int minSize = 1;
            return createExecutor(minSize, threadFactory, poweredMode);
        }

        public ExecutorService createExecutor(int corePoolSize, ThreadFactory threadFactory,
                                              PowerMode poweredMode) {
            // Core and maximum size are equal and the queue is unbounded, so the pool never grows
            // past corePoolSize and extra tasks wait in the queue.
            ThreadPoolExecutor threadPoolExecutor =
                    new ThreadPoolExecutor(corePoolSize, corePoolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(),
                            threadFactory);
            /*
            Core threads time out and are destroyed
            if no task was processed within the keep-alive time.
            */
            threadPoolExecutor.allowCoreThreadTimeOut(true);

            // The wrapper hides the ThreadPoolExecutor, so callers cannot cast back to resize the
            // pool or change its timeout.
            return Executors.unconfigurableExecutorService(threadPoolExecutor);
        }
    }
}
