package threading;

/**
 * Power level mode requested for a new executor.
 */
public enum PowerMode {
    /**
     * A requested mode only; each ExecutorProvider decides how to honor it.
     */
    LOW_POWER, HIGH_SPEED
}
