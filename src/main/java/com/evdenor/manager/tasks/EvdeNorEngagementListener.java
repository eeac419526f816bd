package com.evdenor.manager.tasks;

/**
 * Result of an engagement request sent by EvdeNorManager.trackEvent.
 */
public interface EvdeNorEngagementListener {
    void onEngagementSuccess();

    void onEngagementError(String error);
}
