package communication

import kotlin.time.Duration
import server.ServerData

/**
 * Waiting time, state and server data of the current communication.
 */
data class CommunicationContext (
    val waitingTime: Duration,
    val commState: CommState,
    val serverData: ServerData?,
)
