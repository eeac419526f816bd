package communication

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PeriodicRunner(
    private val scope: CoroutineScope,
    private val interval: Duration = 5.minutes,
) {
    private var job: Job? = null

    /**
     * Starts running the given block every interval when the state is idle and no job
     * is running; otherwise cancels the running job.
     */
    fun onStateChanged(state: CommState, block: suspend () -> Unit) {
        if (job == null && state == CommState.Idle) {
            startLoop(block)
        } else {
            cancelJob()
        }
    }

    fun startLoop(m: suspend () -> Unit) {
        // Cancelling first keeps at most one loop running.
        cancelJob()
        job = scope.launch {
            while (isActive) {
                // The first run comes one full interval after start, not immediately.
                delay(interval)
                m()
            }
        }
    }

    /**
     * Stop whatever is running.
     */
    fun stop() {
        cancelJob()
    }

    fun cancelJob() {
        job?.cancel()
        // Clearing the reference lets a later Idle state start a new loop.
        job = null
    }
}
