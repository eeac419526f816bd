/*
 * Assembles the request tracking chain. A ParentSpanProvider built from the dispatcher, session
 * and time sources is combined with a span id generator, a header injector and the server
 * configuration source. These feed a RequestMonitor that runs on the given scope, and
 * DefaultRequestTracker wraps that monitor. The header injector is a trace header writer over a
 * trace context codec, plus a header filter.
 */
package app.bootstrap

import agent.RumEventDispatcher
import header.HeaderFilter
import header.HeaderInjector
import header.TraceHeaderWriter
import kotlinx.coroutines.CoroutineScope
import monitor.RequestMonitor
import request.DefaultRequestTracker
import request.RequestTracker
import serverconfig.ServerConfigurationDataSource
import time.TimeProvider
import tracing.ParentSpanProvider
import tracing.SpanIdGenerator
import tracing.TraceContextCodec

internal class RequestTrackerFactory(
    private val coroutineScope: CoroutineScope,
     private val timeProvider: TimeProvider,
     private val rumEventDispatcher: RumEventDispatcher,
    private val sessionInformationProvider: SessionInformationProvider,
     private val serverConfigurationDataSource: ServerConfigurationDataSource
) {
    fun createRequestTracker(): RequestTracker {

        val parentSpanProvider = ParentSpanProvider(
            rumEventDispatcher,
            sessionInformationProvider,
            timeProvider
        )

        // Despite its name, ioExecutorService holds the RequestMonitor; each call to
        // createRequestTracker builds new instances of every part of the chain.
        val ioExecutorService = RequestMonitor(
            coroutineScope,
            SpanIdGenerator(),
            parentSpanProvider,
            HeaderInjector(TraceHeaderWriter(TraceContextCodec()), HeaderFilter()),
            serverConfigurationDataSource
        )

        return DefaultRequestTracker(ioExecutorService)
    }
}
