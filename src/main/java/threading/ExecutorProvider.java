package threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Creates {@link ExecutorService} instances.
 */
public interface ExecutorProvider {
    /**
     *
     * @param threadFactory thread factory for creating threads for the executor service
     * @param powerMode requested power level mode of the new {@link ExecutorService}
     * @return a new {@link ExecutorService}
     */
    ExecutorService newExecutor(ThreadFactory threadFactory, PowerMode powerMode);
}
