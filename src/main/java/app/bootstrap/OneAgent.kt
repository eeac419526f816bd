/*
 * Builds the monitoring agent as a process-wide singleton. initialize creates one instance, and
 * its init block constructs every component in dependency order. All components share one IO
 * coroutine scope, the shared and session components, and one session provider. The lifecycle
 * monitor is started only after every field is assigned. shutdown stops components in the reverse
 * direction and cancels the scope last. tearDown runs shutdown and clears the singleton, which
 * lets initialize build a new instance.
 */
package app.bootstrap

import action.ActionRecorder
import action.TimeSource
import adapter.ConfigurationBridge
import adapter.CrashReporterAdapter
import adapter.LegacyConfigHolderAdapter
import adapter.SessionRecorder
import adapter.UserActionTrackerAdapter
import agent.DefaultRumEventListener
import agent.EventDispatcher
import agent.OneAgentConfiguration
import agent.RumEventListener
import agent.RumStartupEventDispatcher
import android.app.Application
import builder.RumCoreFactory
import communication.RumCore
import configuration.MobileFormFragment
import core.DataStore
import core.Timer
import crash.CrashReporter
import event.EventBatcher
import feature.FeatureCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import legacy.LegacyConfigHolder
import legacy.LegacyServerConfigurationListener
import lifecycle.LifecycleMonitor
import logging.Logger
import network.NetworkFactory
import replay.ReplayManager
import request.RequestTracker
import serverconfig.ConfigurationSource
import serverconfig.ServerConfigurationDataSource
import service.ServiceModule
import session.DefaultSessionComponent
import session.SessionComponent
import shared.SharedComponent
import storage.Storage
import throttling.EventThrottling
import throttling.Throttler
import time.TimeProvider
import tracking.ServerConfigTracker
import useraction.UserActionTracker
import java.io.IOException

/**
 * The constructor is private, so the only way to create an instance is the companion's initialize.
 */
internal class OneAgent private constructor(
    oneAgentConfiguration: OneAgentConfiguration,
    timeProvider: TimeProvider,
    legacyServerConfigurationListener: LegacyServerConfigurationListener,
    serviceConfig: ServiceModule.Config?,
    application: Application,
    secondGenServiceLocator: CampaignsErrorEvent,
    configurationPublisher: MobileFormFragment
) {
    /**
     * One scope on Dispatchers.IO is handed to nearly every component, and shutdown cancels it as
     * its last step.
     */
    val scope = CoroutineScope(Dispatchers.IO)

    /**
     * Property initializers run in textual order before the init block, so sharedComponent and
     * sessionComponent already exist when init reads them.
     */
    val sharedComponent = SharedComponent(
        application,
        scope
    )
    val sessionComponent: SessionComponent = DefaultSessionComponent(
        application,
        scope
    )

    /**
     * Each of these is assigned exactly once in init; a component must be assigned before any
     * later constructor call that takes it.
     */
    internal val timer: Timer
    val serverConfigSource: ServerConfigurationDataSource
    val configSource: ConfigurationSource

    val dataStore: DataStore
    val storage: Storage
    val rumCore: RumCore

    val throttler: Throttler
    val sessionProvider: SessionInformationProvider
    val eventThrottling: EventThrottling
    val networkFactory: NetworkFactory
    val serverConfigTracker: ServerConfigTracker
    val timeSource: TimeSource
    val eventDispatcher: EventDispatcher
    val actionRecorder: ActionRecorder
    val sessionRecorder: SessionRecorder
    val lifecycleMonitor: LifecycleMonitor
    val startupEventDispatcher: RumStartupEventDispatcher
    val replayManager: ReplayManager
    val featureCollector: FeatureCollector
    val rumEventListener: RumEventListener
    val legacyConfigHolder: LegacyConfigHolder
    val eventBatcher: EventBatcher
    val crashReporter: CrashReporter
    val requestTracker: RequestTracker
    val userActionTracker: UserActionTracker

    init {
        timer = sharedComponent.timer()
        serverConfigSource = sharedComponent.serverConfigurationDataSource()
        configSource = sharedComponent.configurationSource()
        // The data store's capacity and maximum age come from the agent configuration; the same
        // instance is shared with rumCore and the RUM event listener.
        dataStore = DataStore(
            oneAgentConfiguration.dataStoreCapacity(),
            oneAgentConfiguration.dataStoreMaxAge()
        )

        storage = sharedComponent.storage()

        // ConfigurationBridge joins the legacy listener, the server configuration source, storage
        // and the configuration publisher into the single configuration input that RumCoreFactory
        // receives.
        rumCore = RumCoreFactory(
            serviceConfig,
            timeProvider,
            oneAgentConfiguration.applicationId(),
            timer,
            dataStore,
            ConfigurationBridge(
                legacyServerConfigurationListener,
                serverConfigSource,
                storage,
                configurationPublisher
            ),
            scope,
            sessionComponent
        ).create()

        throttler = Throttler(
            coroutineScope = scope
        )

        // This one session provider is shared by the dispatcher, the recorders, the lifecycle
        // monitor, replay, batching and request tracking.
        sessionProvider = secondGenServiceLocator.sessionInformationProvider()

        eventThrottling = EventThrottling(
            timeProvider = timeProvider,
            budget = oneAgentConfiguration.eventBudget(),
            window = 60,
            windowsCount = 60,
            coroutineScope = scope,
            // Only summaries are forwarded; single events keep the default handling
            logStatus = object : EventThrottling.SummaryLogger {
                // Each summary string is passed unchanged to the locator's event reporter under
                // the "EventThrottlingGrail" key.
                override fun logSummary(summary: String) {
                    secondGenServiceLocator.eventReporter().report("EventThrottlingGrail", summary)
                }
            }
        )

        networkFactory = NetworkFactory(
            application = application,
            serviceLocator = secondGenServiceLocator,
            configuration = sharedComponent.networkConfiguration(),
            coroutineScope = scope
        )

        // The server configuration tracker comes from the network factory, so it can only be
        // created after networkFactory.
        serverConfigTracker = networkFactory.createServerConfigTracker()

        // A single TimeSource instance is shared by eventDispatcher and actionRecorder.
        timeSource = TimeSource()

        // Orchestrate flow of events
        eventDispatcher = EventDispatcher(
            oneAgentConfiguration,
            timeProvider,
            timer,
            serverConfigTracker,
            scope,
            timeSource,
            serverConfigSource,
            storage,
            eventThrottling,
            throttler,
            sessionProvider
        )

        // The action recorder uses the same throttler and dispatcher as the event pipeline, so
        // recorded actions flow through the same throttling and dispatch path.
        actionRecorder = ActionRecorder(
            throttler,
            timeProvider,
            timeSource,
            eventDispatcher,
        )

        sessionRecorder = SessionRecorder(
            sessionProvider,
            actionRecorder,
            eventDispatcher
        )

        // This is only constructed here; start() is deferred to the end of init.
        lifecycleMonitor = LifecycleMonitor(
            sessionProvider,
            actionRecorder,
            application,
            oneAgentConfiguration
        )

        startupEventDispatcher = RumStartupEventDispatcher(
            10_000L,
            oneAgentConfiguration,
            scope,
            eventDispatcher,
            secondGenServiceLocator.eventReporter()
        )

        // Replay reads its configuration from sharedComponent.replayConfigSource() instead of the
        // serverConfigSource used elsewhere.
        replayManager = ReplayManager(
        application = application,
        timeProvider = timeProvider,
        eventDispatcher = eventDispatcher,
        sessionProvider = sessionProvider,
        serverConfigTracker = serverConfigTracker,
        serverConfigSource = sharedComponent.replayConfigSource(),
        lifecycleComponent = oneAgentConfiguration.lifecycleComponent(),
        foregroundComponent = oneAgentConfiguration.foregroundComponent(),
        )

        // The feature collector is obtained from replayManager, so it must follow replay setup; it
        // is then passed to the RUM event listener.
        featureCollector = replayManager.featureCollector()

        rumEventListener = DefaultRumEventListener(
            rumCore,
            featureCollector,
            timer,
            serverConfigSource,
            configSource,
            dataStore,
            scope,
            configurationPublisher,
            serverConfigTracker
        )

        // The legacy configuration holder is only an adapter over rumCore.
        legacyConfigHolder = LegacyConfigHolderAdapter(rumCore)

        // eventDispatcher is passed where FeatureFactory expects a RumEventDispatcher, alongside
        // the startup dispatcher built above.
        eventBatcher = FeatureFactory(
            timeProvider,
            application,
            eventDispatcher,
            startupEventDispatcher,
            sessionProvider
                ).createEventFactory()

        // Crash reports are written through the event batcher built just above.
        crashReporter = CrashReporterAdapter(
            eventBatcher
        )

        requestTracker = RequestTrackerFactory(
            scope,
            timeProvider,
            eventDispatcher,
            sessionProvider,
            serverConfigSource
        ).createRequestTracker()
        // User action tracking is an adapter over the request tracker.
        userActionTracker = UserActionTrackerAdapter(requestTracker)

        // This runs last so that every field it or other components rely on is already assigned.
        lifecycleMonitor.start()
    }


    /**
     * The steps run in order: lifecycle monitoring stops first, then the core and shared component
     * close, and cancelling the scope comes last so earlier shutdown steps can still use it. If a
     * step throws, the steps after it do not run.
     */
    @Throws(IOException::class)
    fun shutdown() {
        lifecycleMonitor.stop()
        rumCore.shutdown()
        sharedComponent.close()
        scope.cancel()
    }


    companion object {
        /**
         * This is null until initialize runs, and tearDown sets it back to null.
         */
        private var instance: OneAgent? = null

        /**
         * Returns null before initialize has been called or after tearDown.
         */
        fun getInstance(): OneAgent? {
            return instance
        }

        fun initialize(
            oneAgentConfiguration: OneAgentConfiguration,
            timeProvider: TimeProvider,
            legacyServerConfigurationListener: LegacyServerConfigurationListener,
            serviceConfig: ServiceModule.Config?,
            applicationContext: Application,
            secondGenServiceLocator: CampaignsErrorEvent,
            configurationPublisher: MobileFormFragment
        ) {
            // If an instance already exists, the call does nothing and all its arguments are
            // ignored.
            if (instance == null) {
                instance = OneAgent(
                    oneAgentConfiguration,
                    timeProvider,
                    legacyServerConfigurationListener,
                    serviceConfig,
                    applicationContext,
                    secondGenServiceLocator,
                    configurationPublisher
                )
            }
        }

        fun tearDown() {
            Logger.debug("dtxStartStop", "tearDown OneAgent")

            // Whether shutdown succeeds or throws, instance ends up null, so a later initialize
            // call will build a fresh agent; an exception is logged and not rethrown.
            try {
                instance?.shutdown()
                instance = null
            } catch (e: Exception) {
                instance = null
                Logger.error("dtxStartStop", "tearDown OneAgent with exception", e)
            }
        }
    }
}
