/*
 * Builds the event batching pipeline. It creates an EventFactory and a BatchFactory over the same
 * time provider and session source, then combines them into an EventBatcher. The EventFactory
 * sends events through the RUM dispatcher, while the BatchFactory uses the startup dispatcher and
 * a default BatchPolicy.
 */
package app.bootstrap

import agent.RumEventDispatcher
import agent.RumStartupEventDispatcher
import android.app.Application
import batch.BatchPolicy
import event.BatchFactory
import event.EventBatcher
import event.EventFactory
import time.TimeProvider

internal class FeatureFactory(
    private val timeProvider: TimeProvider,
    private val application: Application,
    private val rumEventDispatcher: RumEventDispatcher,
    private val rumStartupEventDispatcher: RumStartupEventDispatcher,
    private val sessionInformationProvider: SessionInformationProvider
) {

    fun createEventFactory(): EventBatcher {
        val eventFactory = EventFactory(timeProvider, rumEventDispatcher, sessionInformationProvider)
        val batchFactory = BatchFactory(
            timeProvider,
            BatchPolicy(),
            rumStartupEventDispatcher,
            sessionInformationProvider,
        ) { eventFactory.config() }
        return EventBatcher(batchFactory, eventFactory, application)
    }
}
